package com.calteto.syrifen_kernel.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding>
    implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * These flags choose between the close button and the arrow when a card is expanded.
     */
    private boolean checkPollsAnswer = false;
    private boolean checkContestsAnswer = false;
    private boolean mMenuExpanded;

    private AudioManager mAudioManager;
    private Handler mHandler;

    private UsersMetadata mStation;
    private APIResponsePollInfo mPollInfo;
    private APIResponsePollInfo mContestInfo;
    private ObjectAnimator mProgressAnimation;
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;
    private String pollId;

    AppUpdateManager appUpdateManager;
    /**
     * The total height includes the contest card, and height2 holds the card's last measured
     * height.
     */
    public int height = 0;
    public int height2 = 0;

    private final ContentObserver volumeObserver;

    private void startProgressAnimation() {
        // One full turn from 0 to 360 takes 30000 ms at constant speed and repeats without end.
        mProgressAnimation = ObjectAnimator.ofInt(binding.logoView, "progressAngle", 0, 360);
        mProgressAnimation.setDuration(30000);
        mProgressAnimation.setInterpolator(new LinearInterpolator());
        mProgressAnimation.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This flag is set on start only. Ending or cancelling the animation does not
                // clear it.
                mIsProgressAnimStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The pause flag follows pause and resume, so callers can tell a paused ring from a
        // stopped one.
        mProgressAnimation.addPauseListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                mIsProgressAnimPaused = true;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                mIsProgressAnimPaused = false;
            }
        });
        mProgressAnimation.start();
    }

    private void collapseMenu() {
        ScaleAnimation s = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s.setInterpolator(new DecelerateInterpolator());
        s.setDuration(200);
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu is hidden and marked collapsed only after the shrink finishes. The
                // center button is enabled again at the same time.
                binding.circularMenu.setVisibility(View.INVISIBLE);
                binding.circleMenuCenter.setEnabled(true);
                mMenuExpanded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        binding.circularMenu.startAnimation(s);
    }

    private void expandMenu() {
        ScaleAnimation s = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s.setInterpolator(new AccelerateInterpolator());
        s.setDuration(200);
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scale-in is followed by a turn from minus the angle delay back to 0.
                // fillAfter keeps the final angle. The menu counts as expanded only after both
                // steps, about 500 ms.
                RotateAnimation rotateAnimation = new RotateAnimation(-binding.circularMenu.getAngleDelay(), 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setDuration(300);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        binding.circleMenuCenter.setEnabled(true);
                        mMenuExpanded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                binding.circularMenu.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The menu is made visible before the animation starts so the scale-in can be seen.
        binding.circularMenu.setVisibility(View.VISIBLE);
        binding.circularMenu.startAnimation(s);
    }

    private void enablePlayPauseButton() {
        binding.playPauseButton.setEnabled(true);
        binding.playPauseButton.setAlpha(1F);
    }

    private void disablePlayPauseButton() {
        binding.playPauseButton.setEnabled(false);
        // A dimmed alpha shows the button is disabled.
        binding.playPauseButton.setAlpha(0.6f);
    }

    private void setUpVolumeBar() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The observer watches all of Settings.System, including descendants, so volume changes
        // made outside the bar reach volumeObserver.
        this.getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int c = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        binding.seekBar.setMax(maxVolume);
        binding.seekBar.setProgress(c);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the stream volume. Progress set in code does not call
                // back into AudioManager.
                if (fromUser) {
                    // This flag keeps the system from playing a sound or vibrating as each step is
                    // set.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private View createPollAnsweredView(int percentage, String title) {
        // The view is inflated with no parent, so the caller must attach it.
        View view = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_layout, null, false);
        TextView pollItemTitle = view.findViewById(R.id.item_title);
        TextView pollPercentage = view.findViewById(R.id.percentage);
        pollItemTitle.setText(title);
        pollPercentage.setText(percentage + "%");
        // Both parts have zero width, so the weights alone split the row. A percentage of 38 gives
        // the dark part weight 38 and the light part weight 62.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, percentage);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - percentage);

        view.findViewById(R.id.percentage_dark).setLayoutParams(lp);
        view.findViewById(R.id.percentage_light).setLayoutParams(lp1);
        return view;
    }

    private int calcPercentage(Datum_ pollItem, List<Answer> answers, double votes) {
        int percentage;
        // A poll with no votes shows 0% for every item rather than dividing by zero.
        if (votes == 0) return 0;
        for (Answer answer : answers) {
            if (answer.getId() == pollItem.getId()
            ) {
                // The votes count is a double, so the division keeps its fraction before rounding.
                // For example, 3 of 8 votes gives 37.5, which rounds to 38. An answer whose id
                // matches no pollItem leaves the loop and yields 0.
                percentage = (int) Math.round(100 * (answer.getVotesCount() / votes));
                return percentage;
            }
        }
        return 0;
    }

    private int userAlreadyVoted(List<Answer> answers) {
        for (Answer answer : answers
        ) {
            if (answer.isUserAnswered()) {
                return answer.getId();
            }
        }
        // 0 means no answer is marked as the user's.
        return 0;
    }

    private void handlePollOnClick() {
        binding.pollViewLayout.pollView.setOnClickListener(view -> {
            // The tag "arrow_up" marks the poll card as collapsed. A click on a collapsed card
            // expands it, and any other tag collapses it. The tag must be set before the first
            // click, or toString throws.
            if (view.getTag().toString().equalsIgnoreCase("arrow_up")) {
                binding.pollViewLayout.answersContainer.setVisibility(View.VISIBLE);
                view.setTag("arrow_down");
                // Only one card stays open. An open contest card, tagged "arrow_down" or "close",
                // is folded first, unless the good-luck text is showing.
                if ((binding.contestViewLayout.contestView.getTag().equals("arrow_down") || binding.contestViewLayout.contestView.getTag().equals("close")) && binding.contestViewLayout.goodLuckText.getVisibility() == View.GONE) {
                    // The enter-to-win label marks the contest without questions. That card folds
                    // back to a one-line prize with no button. The question contest folds by
                    // hiding its answers instead.
                    if (binding.contestViewLayout.enterToWin.getText().equals(getString(R.string.enter_to_win))) {
                        binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
                        binding.contestViewLayout.contestPrize.setSingleLine(true);
                        binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
                    } else {
                        binding.contestViewLayout.contestAnswersContainer.setVisibility(View.GONE);
                    }
                    AnalyticsHelper.trackContestCollapse(this, mStation.getId());
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                    binding.contestViewLayout.contestView.setTag("arrow_up");
                }
                // After the user has answered, the header shows a close button instead of the up
                // arrow.
                if (checkPollsAnswer) {
                    setPollCloseButton();
                } else {
                    binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_up));
                }
            } else {
                // Collapsing leaves the arrow unclickable, so only the card itself reopens it.
                binding.pollViewLayout.pollExpand.setClickable(false);
                binding.pollViewLayout.answersContainer.setVisibility(View.GONE);
                AnalyticsHelper.trackPollCollapse(this, mStation.getId());
                binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                view.setTag("arrow_up");
            }
        });
    }

    private void handleContestOnClick() {
        // The listener is chosen once, from the first contest entry, when this method runs. A
        // later change in hasQuestions needs another call. The data list must not be empty.
        if (mContestInfo.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.contestView.setOnClickListener(view -> {
                if (view.getTag().toString().equalsIgnoreCase("arrow_up")) {
                    // This mirrors the poll handler, and folds the poll card before the contest
                    // card opens.
                    if ((binding.pollViewLayout.pollView.getTag().equals("arrow_down") || binding.pollViewLayout.pollView.getTag().equals("close")) && binding.contestViewLayout.goodLuckText.getVisibility() == View.GONE) {
                        binding.pollViewLayout.answersContainer.setVisibility(View.GONE);
                        AnalyticsHelper.trackPollCollapse(this, mStation.getId());
                        binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                        binding.pollViewLayout.pollView.setTag("arrow_up");
                    }
                    view.setTag("arrow_down");
                    binding.contestViewLayout.contestAnswersContainer.setVisibility(View.VISIBLE);
                    // The analytics event follows the same flag, so the two branches are reported
                    // differently.
                    if (checkContestsAnswer) {
                        setContestCloseButton();
                        AnalyticsHelper.trackContestExpandVoting(this, mStation.getId());
                    } else {
                        binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_up));
                        AnalyticsHelper.trackContestExpandResults(this, mStation.getId());
                    }
                } else {
                    binding.contestViewLayout.contestAnswersContainer.setVisibility(View.GONE);
                    AnalyticsHelper.trackContestCollapse(this, mStation.getId());
                    binding.contestViewLayout.contestExpand.setClickable(false);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                    view.setTag("arrow_up");
                }
            });
        } else {
            binding.contestViewLayout.contestView.setOnClickListener(view -> {
                if (view.getTag().toString().equalsIgnoreCase("arrow_up")) {
                    if ((binding.pollViewLayout.pollView.getTag().equals("arrow_down") || binding.pollViewLayout.pollView.getTag().equals("close")) && binding.contestViewLayout.goodLuckText.getVisibility() == View.GONE) {
                        binding.pollViewLayout.answersContainer.setVisibility(View.GONE);
                        AnalyticsHelper.trackPollCollapse(this, mStation.getId());
                        binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                        binding.pollViewLayout.pollView.setTag("arrow_up");
                    }
                    view.setTag("arrow_down");
                    binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestPrize.setSingleLine(false);
                    binding.contestViewLayout.enterContestButton.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_up));
                    AnalyticsHelper.trackContestExpandResults(this, mStation.getId());
                } else {
                    AnalyticsHelper.trackContestCollapse(this, mStation.getId());
                    binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestPrize.setSingleLine(true);
                    binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
                    view.setTag("arrow_up");
                }
            });
        }
    }

    public View.OnClickListener contestItemClick(boolean isPoll) {
        return view -> {
            // The tag's type chooses the action. A Datum_ sends a poll response only when isPoll
            // is true, and any other tag is cast to Datum and sent as a contest entry. The vote is
            // tracked in every case, even when nothing is sent.
            if (view.getTag() instanceof Datum_) {
                Datum_ pollItem = (Datum_) view.getTag();
                if (isPoll) {
                    getPresenter().sendPollResponse(this, pollItem, mContestInfo, pollId);
                }

            } else {
                Datum pollItem = (Datum) view.getTag();
                getPresenter().sendEnterPollContestResponse(this, pollItem, mContestInfo, mStation, pollId);

            }
            AnalyticsHelper.trackContestVote(this, mStation.getId());

        };

    }

    public View.OnClickListener pollItemClick() {
        return view -> {
            // The clicked view's tag must be a Datum_, or this cast throws.
            Datum_ pollItem = (Datum_) view.getTag();
            AnalyticsHelper.trackPollVote(this, mStation.getId());
            getPresenter().sendPollResponse(this, pollItem, mPollInfo, pollId);
        };
    }


    private View.OnClickListener pollItemLoggedOutClick() {
        return view -> showAuthDialog();
    }

    private void showAuthDialog() {
        PopupUtils.showChatAuthDialog(this, new PopupUtils.ChatAuthDialogActionListener() {
            @Override
            public void onSignUpClicked() {
                NavigationManager.getInstance().sendToSignUp(NowPlayingActivity.this);
                // The activity finishes so that Back does not return to it after the auth screen.
                finish();
            }

            @Override
            public void onSignInClicked() {
                NavigationManager.getInstance().sendToSignIn(NowPlayingActivity.this, "null");
                finish();
            }
        });
    }

    private void showPollView(APIResponsePollInfo pollInfo) {
        binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
        // The title comes from the last entry without a contest id.
        for (Datum polls : pollInfo.getData()
        ) {
            if (polls.getAttributes().getContestId() == null) {
                binding.pollViewLayout.pollQuestion.setText(polls.getAttributes().getTitle());
            }
        }
        binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
    }

    private void showContestView(APIResponsePollInfo contestInfo) {
        binding.contestViewLayout.contestView.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The height field counts the contest card exactly once. On the first
                        // layout the measured height is added. On a later one the old height2 is
                        // taken out before the new one goes in. For example, a height of 100 with
                        // a 50-pixel card gives 150, and if the card is later measured at 70 it
                        // gives 150 - 50 + 70 = 170.
                        if (height2 == 0) {
                            height2 = binding.contestViewLayout.contestView.getHeight();
                            height += height2;
                        } else {
                            height -= height2;
                            height2 = binding.contestViewLayout.contestView.getHeight();
                            height += height2;
                        }
                        Log.d("contestht", "two" + height2);
                        // The listener removes itself after one pass, so each showContestView call
                        // adds a single measurement.
                        binding.contestViewLayout.contestView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        binding.contestViewLayout.contestPrize.setText(contestInfo.getData().get(0).getAttributes().getPrize());
        binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));

    }

    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo) {
        SharedPreferences appSharedPref = PreferencesManager.getSharedPreferences(this);
        Set<String> closePollSet = appSharedPref.getStringSet("com.syrifen.CLOSE_POLLS", new HashSet<>());
        // The whole poll is skipped if the first entry's id is in the closed set saved under this
        // preference key. getData() must hold at least one entry.
        if (!closePollSet.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
            mPollInfo = pollInfo;
            Datum datum = null;
            // Entries without a contest id are taken as the poll. The loop does not stop early, so
            // if there are several, the last one wins.
            for (Datum polls : pollInfo.getData()
            ) {
                if (polls.getAttributes().getContestId() == null) {
                    datum = polls;
                }
            }
            if (datum != null) {
                showPollView(pollInfo);
                setupPollInfoNotVoted(datum, false);
                handlePollOnClick();
                // The vote click handlers send this id with each poll response.
                pollId = String.valueOf(datum.getId());
            }
        }
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo, int mode) {
        // The update flow starts 4000 ms later. The number 500 is the request code that comes back
        // with the flow's result.
        mHandler.postDelayed(() -> {
            try {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    mode,
                    this,
                    500);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }, 4000);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            flexibleUpdateDownloadCompleted();
        } else if (state.installStatus() == 6) {
            Log.e("NowPlayingActivity", "onStateUpdate: Canceled");
        }
    }

    private void flexibleUpdateDownloadCompleted() {
        // An indefinite snackbar stays until the user acts on it.
        Snackbar snackbar =
            Snackbar.make(findViewById(R.id.playerView), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        // completeUpdate installs the downloaded flexible update and restarts the app.
        snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

}
