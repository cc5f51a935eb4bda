package com.calteto.syrifen_kernel.ui.activities;

import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import androidx.core.content.ContextCompat;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.Utils;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen for the current station's poll and contest. Realtime callbacks re-post their work to
 * mHandler, so all view updates and the shared mPollInfo/mContestInfo/myAnswer state are touched
 * only from that handler's thread.
 */
public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {

    private UsersMetadata mStation;
    private boolean checkPollsAnswer = false;
    private APIResponsePollInfo mPollInfo;
    private APIResponseGetMyAnswer myAnswer;
    private APIResponsePollInfo mContestInfo;
    private Handler mHandler;

    private String pollId;

    /**
     * Read once, when the activity instance is created. onPollUpdated, onPollAnswered and the
     * answer-change callbacks use this stored value, while onContestUpdateListener asks
     * RealmManager again on every event.
     */
    boolean isUserLoggedIn = RealmManager.realmManager().isUserLoggedIn();


    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestPollInfo) {
        // Closed contest ids are kept as decimal strings, so ids are passed through String.valueOf
        // before the lookup. A missing key yields an empty set, which means nothing is closed.
        Set<String> closedContests = PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSED_CONTESTS", new HashSet<>());
        mContestInfo = contestPollInfo;
        if (contestPollInfo != null) {
            // Only the first entry of getData() is treated as the contest. An empty list throws
            // here.
            if (!closedContests.contains(String.valueOf(contestPollInfo.getData().get(0).getId()))) {
                showContestView(contestPollInfo);
                contestPollInfo.getData().get(0).getAttributes().hasQuestions();
                if (!contestPollInfo.getData().get(0).getAttributes().hasQuestions()) {
                    pollId = String.valueOf(mContestInfo.getData().get(0).getId());
                    // This flag chooses between fetching poll data by pollId and letting the
                    // presenter fill it from data it already holds.
                    if (!Utils.isPollListImplemented) {
                        getPresenter().getPollData(this, mStation, String.valueOf(pollId));
                    } else {
                        getPresenter().setPollData(this);
                    }
                }
                setupContestInfoNotVoted(contestPollInfo.getData().get(0), false);
                handleContestOnClick();
            } else {
                pollId = String.valueOf(contestPollInfo.getData().get(0).getId());
                if (!Utils.isPollListImplemented) {
                    getPresenter().getPollData(this, mStation, String.valueOf(pollId));
                } else {
                    getPresenter().setPollData(this);
                }

            }
        }
    }


    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo) {
        // Polls use their own closed-id set under a different key from contests, so closing one
        // never hides the other.
        Set<String> closedPolls = PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSE_POLLS", new HashSet<>());
        if (!closedPolls.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
            mPollInfo = pollInfo;
            this.myAnswer = myAnswer;
            Datum pollDatum = null;
            // There is no break, so the last entry with a null contest id wins. The state-2 search
            // in setUpLoggedInUser(pollInfo) keeps the first match instead.
            for (Datum datum : pollInfo.getData()) {
                {
                    if (datum.getAttributes().getContestId() == null)
                        pollDatum = datum;
                }
            }
            if (pollDatum != null) {
                showPollView(pollInfo);
                handlePollOnClick();
                double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                int answerVotedId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                // A result of 0 means the user has not voted. Any other value is the id of the
                // answer they chose.
                if (answerVotedId == 0) {
                    setupPollInfoNotVoted(pollDatum, true);
                } else {
                    setUpPollInfoYesVotedNew(answerVotedId, pollInfo, myAnswer.getMeta().getAnswers(), calTotal);
                }
            }
        }
    }

    /**
     * Rebuilds the results list from scratch. Old rows are cleared, the header row goes first,
     * then one row per answer in server order. The user's own answer gets the "mine" colour.
     */
    private void setUpPollInfoYesVotedNew(int answerVotedId, APIResponsePollInfo pollInfo, RealmList<Answer> answeredPolls, double calTotal) {
        binding.pollViewLayout.pollItemsPreVote.setVisibility(View.GONE);
        binding.pollViewLayout.pollItemsAfterVote.removeAllViews();
        View headers = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.pollItemsAfterVote.addView(headers);
        Datum pollData = null;
        for (Datum datum : pollInfo.getData()) {
            {
                if (datum.getAttributes().getContestId() == null)
                    pollData = datum;
            }
        }
        if (pollData == null)
            return;
        binding.pollViewLayout.pollQuestion.setText(pollData.getAttributes().getTitle());
        for (Datum_ answers : pollData.getRelations().getAnswers().getData()) {
            View answerView = createPollAnsweredView(calcPercentage(answers, answeredPolls, calTotal), answers.getAttributes().getTitle());
            if (answerVotedId == answers.getId()) {
                View answeredPluss = answerView.findViewById(R.id.percentage_dark);
                answeredPluss.setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
            }
            binding.pollViewLayout.pollItemsAfterVote.addView(answerView);
        }
        // This flag records that the results list, not the voting list, is what is showing.
        checkPollsAnswer = true;
        binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUpLoggedInUser(APIResponsePollInfo pollInfo) {
        this.mPollInfo = pollInfo;
        Datum pollData = null;
        for (Datum datum : pollInfo.getData()) {
            {
                if (datum.getAttributes().getState() == 2 && datum.getAttributes().getContestId() == null) {
                    pollData = datum;
                    break;
                }
            }
        }
        // Only a poll in state 2 that is not tied to a contest is drawn. If no entry matches, the
        // poll view is left as it was.
        if (pollData != null) {
            binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
            binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
            handlePollOnClick();
            double calTotal = calTotalVotes(pollInfo.getMeta().getAnswers());
            int answerVotedId = userAlreadyVoted(pollInfo.getMeta().getAnswers());
            setUpPollInfoYesVoted(answerVotedId, pollInfo, calTotal);
            // The results list is cleared and rebuilt from pollData below, so what remains is
            // always the header plus the current answers.
            binding.pollViewLayout.pollItemsPreVote.setVisibility(View.GONE);
            binding.pollViewLayout.pollItemsAfterVote.removeAllViews();
            View headers = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
            binding.pollViewLayout.pollItemsAfterVote.addView(headers);
            binding.pollViewLayout.pollQuestion.setText(pollData.getAttributes().getTitle());
            for (Datum_ answers : pollData.getRelations().getAnswers().getData()) {
                View answerView = createPollAnsweredView(calcPercentage(answers, pollInfo.getMeta().getAnswers(), calTotal), answers.getAttributes().getTitle());
                if (answerVotedId == answers.getId()) {
                    View answeredPluss = answerView.findViewById(R.id.percentage_dark);
                    answeredPluss.setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
                }
                binding.pollViewLayout.pollItemsAfterVote.addView(answerView);
            }
            checkPollsAnswer = true;
            binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo, int answerId) {
        Set<String> closedContest = PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSED_CONTESTS", new HashSet<>());
        if (pollInfo != null) {
            if (!closedContest.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
                mContestInfo = pollInfo;
                this.myAnswer = myAnswer;
                showContestView(pollInfo);
                // && binds tighter than ||. The voted layout is used if a stored answer exists, if
                // the user is listed among the contest's users, or if the caller passes an
                // explicit answerId. The answer-change callbacks pass -1, meaning no explicit id.
                if (myAnswer != null && userAlreadyVoted(myAnswer.getMeta().getAnswers()) != 0
                        || hasUserEnteredContest(pollInfo) || answerId != -1) {
                    // By default the total is the number of users who entered. Contests with
                    // questions use the vote total instead, for example three answers with 2, 5
                    // and 3 votes give 10.
                    double calTotal = pollInfo.getData().get(0).getRelations().getUsers().getData().size();
                    if (pollInfo.getData().get(0).getAttributes().hasQuestions()) {
                        calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        // If the answers cannot be set on pollInfo, the meta is written to the
                        // stored "contestList" entry and pollInfo is reloaded from there.
                        try {
                            pollInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());
                        } catch (Exception e) {
                            RealmManager.realmManager().updateContestData(myAnswer.getMeta(), "contestList");
                            pollInfo = RealmManager.realmManager().getContestData("contestList");
                        }
                    }
                    // With no stored answer an empty list is passed, so the vote lookup sees no
                    // answers.
                    setUpContestInfoYesVoted(userAlreadyVoted(myAnswer == null ? new ArrayList<>() : myAnswer.getMeta().getAnswers()), pollInfo, calTotal);
                } else {
                    setupContestInfoNotVoted(pollInfo.getData().get(0), true);
                }
                pollId = String.valueOf(pollInfo.getData().get(0).getId());
                handleContestOnClick();
            } else {
                pollId = String.valueOf(pollInfo.getData().get(0).getId());
            }
        }
        // Runs whether or not pollInfo was null or closed, so every contest refresh also refreshes
        // the poll section.
        if (!Utils.isPollListImplemented) {
            getPresenter().getPollData(this, mStation, String.valueOf(pollId));
        } else {
            getPresenter().setPollData(this);
        }
    }

    private boolean hasUserEnteredContest(APIResponsePollInfo pollInfo) {
        // Entry is checked by username against the contest's user list. If that relation is null,
        // the user counts as not entered.
        ApiResponseActivateData realmRealmUser = RealmManager.realmManager().getUser();
        return pollInfo.getData().get(0).getRelations().getUsers() != null && pollInfo.getData().get(0).getRelations().getUsers().getData().contains(realmRealmUser.getAttributes().getUsername());
    }


    @Override
    public void onPollStopped(Datum datum) {
        // Realtime events are handed to mHandler instead of touching views directly in the
        // callback.
        mHandler.post(() -> handlePolls(datum));
    }

    @Override
    public void onContestEndedListener(Datum datum) {
        mHandler.post(() -> {
            handleContest();
        });
    }

    @Override
    public void onContestStartedListener(Datum datum) {
        mHandler.post(() -> {
            handleContest();
        });
    }

    @Override
    public void onContestUpdateListener(Datum datum) {
        mHandler.post(() -> {
            // A contest matches on type "contest" and the same id. The poll branch below checks
            // only the id. The updated entry replaces index 0 and is persisted under
            // "contestList".
            if (mContestInfo != null && datum.getType().equals("contest") && mContestInfo.getData().get(0).getId() == datum.getId()) {
                mContestInfo.getData().set(0, datum);
                RealmManager.realmManager().savePollData(mContestInfo, "contestList");
                if (RealmManager.realmManager().isUserLoggedIn()) {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == 0) {
                            setupContestInfoNotVoted(datum, true);
                        } else {
                            setUpContestInfoYesVoted(answerId, mContestInfo, calTotal);
                        }
                    }
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
                mPollInfo.getData().set(0, datum);
                // Polls are persisted under "PollList", a different key from contests.
                RealmManager.realmManager().savePollData(mPollInfo, "PollList");
                if (RealmManager.realmManager().isUserLoggedIn()) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == 0) {
                            setupPollInfoNotVoted(datum, true);
                        } else {
                            setUpPollInfoYesVoted(answerId, mPollInfo, calTotal);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    @Override
    public void onPollUpdated(Datum datum) {
        mHandler.post(() -> {
            if (mContestInfo != null && datum.getType().equals("contest") && mContestInfo.getData().get(0).getId() == datum.getId()) {
                mContestInfo.getData().set(0, datum);
                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == 0) {
                            setupContestInfoNotVoted(datum, true);
                        } else {
                            setUpContestInfoYesVoted(answerId, mContestInfo, calTotal);
                        }
                    }
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
                mPollInfo.getData().set(0, datum);
                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(datum, true);
                    } else {
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == 0) {
                            setupPollInfoNotVoted(datum, true);
                        } else {
                            setUpPollInfoYesVoted(answerId, mPollInfo, calTotal);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer myAnswer) {

        mHandler.post(() -> {
            // An answer belongs to a contest when its poll id equals the id of the poll linked to
            // the contest. For a plain poll it must equal the poll's own id.
            if (mContestInfo != null && myAnswer.getData().get(0).getAttributes().getPollId() == mContestInfo.getData().get(0).getRelations().getPoll().getData().getId()) {
                mContestInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());

                if (isUserLoggedIn) {
                    if (this.myAnswer == null) {
                        setupContestInfoNotVoted(mContestInfo.getData().get(0), true);
                    } else {
                        int answerId = userAlreadyVoted(this.myAnswer.getMeta().getAnswers());
                        // The voted answer id comes from the stored this.myAnswer, but the total
                        // comes from the incoming answer. If the stored answer id is 0, the view
                        // is not redrawn.
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId != 0) {
                            setUpContestInfoYesVoted(answerId, mContestInfo, calTotal);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && myAnswer.getData().get(0).getAttributes().getPollId() == mPollInfo.getData().get(0).getId()) {
                mPollInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());
                if (isUserLoggedIn) {
                    if (this.myAnswer == null) {
                        setupPollInfoNotVoted(mPollInfo.getData().get(0), true);
                    } else {
                        int answerId = userAlreadyVoted(this.myAnswer.getMeta().getAnswers());
                        double calTotal = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId != 0) {
                            setUpPollInfoYesVoted(answerId, mPollInfo, calTotal);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    @Override
    public void onPollAnswerUpdated(Datum_ datum_) {
        mHandler.post(() -> {
            if (mContestInfo != null && mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == datum_.getAttributes().getPollId()) {
                // Contest answers sit under the linked poll's relations, while plain poll answers
                // sit directly under the poll's relations. Only the title is copied, and the loop
                // stops at the first matching id.
                for (Datum_ data : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {

                    if (data.getId() == datum_.getId()) {
                        data.getAttributes().setTitle(datum_.getAttributes().getTitle());
                        break;
                    }
                }

                if (isUserLoggedIn) {
                    // -1 tells setUpContestLoggedInUser that no answer id is supplied, so the
                    // voted state is decided from myAnswer and the entrant list.
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }

            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum_.getAttributes().getPollId()) {
                for (Datum_ data : mPollInfo.getData().get(0).getRelations().getAnswers().getData()) {
                    if (data.getId() == datum_.getId()) {
                        data.getAttributes().setTitle(datum_.getAttributes().getTitle());
                        break;
                    }
                }
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });

    }

    @Override
    public void onPollAnswerDeleted(Datum_ datum_) {
        mHandler.post(() -> {
            if (mContestInfo != null && mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == datum_.getAttributes().getPollId()) {
                Datum_ deletedAnswer = null;
                for (Datum_ data : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                    if (data.getId() == datum_.getId()) {
                        deletedAnswer = data;
                        break;
                    }
                }
                // If the id is not found, the list is left unchanged, but the views are still
                // redrawn below.
                if (deletedAnswer != null) {
                    mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData().remove(deletedAnswer);
                }

                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum_.getAttributes().getPollId()) {
                Datum_ deletedAnswer = null;
                for (Datum_ data : mPollInfo.getData().get(0).getRelations().getAnswers().getData()) {
                    if (data.getId() == datum_.getId()) {
                        deletedAnswer = data;
                        break;
                    }
                }
                if (deletedAnswer != null) {
                    mPollInfo.getData().get(0).getRelations().getAnswers().getData().remove(deletedAnswer);
                }
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    @Override
    public void onPollAnswerCreated(Datum_ datum_) {
        mHandler.post(() -> {
            // Unlike the other answer callbacks, this one checks getData() for null before reading
            // the first entry.
            if (mContestInfo != null && mContestInfo.getData() != null && mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == datum_.getAttributes().getPollId()) {
                // The new answer is appended at the end with no duplicate check, so a repeated
                // create event adds it twice.
                mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData().add(datum_);
                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum_.getAttributes().getPollId()) {
                mPollInfo.getData().get(0).getRelations().getAnswers().getData().add(datum_);
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }

            }
        });
    }
}
