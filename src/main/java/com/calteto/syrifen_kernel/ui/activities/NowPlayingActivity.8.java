package com.calteto.syrifen_kernel.ui.activities;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.PodcastTimeData;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.model.apipodcast.TempDataHolder;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.fragments.ChatFragment;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.TextDrawable;
import com.calteto.syrifen_kernel.utils.Utils;
import io.realm.RealmResults;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener,
        AudioManager.OnAudioFocusChangeListener {

    public int height;
    public int height3;
    private Handler mHandler;
    private UsersMetadata mStation;
    private ExoPlayer player = null;
    private String pollId;
    private boolean checkPollsAnswer = false;
    private boolean checkContestsAnswer = false;
    private AudioManager audioManager;
    private APIResponsePollInfo mPollInfo;
    private APIResponsePollInfo mContestInfo;
    CountDownTimer countDownTimer;
    long remainingSeconds;
    int seconds;
    RealmResults<PodcastChannel> podcastChannels;
    int podcastPosition;
    int episodePosition;
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    @Override
    public void onPinnedMessage(PinMessageResponse response) {

        if (response.getData() != null && response.getData().getAttributes() != null && response.getData().getAttributes().getMessage() != null) {
            // The name is uppercased before its initials are taken, so the round badge shows
            // capitals.
            String name = Utils.getInitialsText(response.getData().getAttributes().getMessage().getUser().getName().toUpperCase());
            if (name != null) {
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(name, Color.parseColor("#AAAAAA"));
                binding.fixedItemLayout.fixedChatImage.setImageDrawable(drawable);
            }

            binding.fixedItemLayout.fixedChatName.setText(response.getData().getAttributes().getMessage().getUser().getName());
            // The profanity preference decides whether the sanitized or the raw text is shown.
            binding.fixedItemLayout.fixedChatMessage.setText(
                    PreferencesManager.isProfanityFilterSet(this) ?
                            ChatFragment.decode(response.getData().getAttributes().getMessage().getSanitizedText()) :
                            ChatFragment.decode(response.getData().getAttributes().getMessage().getText())
            );

            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
            // Measured with unspecified bounds so the layout's full height is known right after it
            // becomes visible.
            binding.fixedItemLayout.fixedItemLayoutTwo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    public void noActivePolls() {
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
    }

    @Override
    public void noActiveContest() {
        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    @Override
    public void onPollStarted(Datum data) {
        // Runs on mHandler's thread, since the callback may arrive on another one. The request
        // uses the pollId field, not the passed data.
        mHandler.post(() -> handlePolls(data));
    }

    private void handlePolls(Datum data) {
        getPresenter().getPollData(this,mStation, String.valueOf(pollId));
    }

    private void handlePolls() {
        // Without a station or its chat id there is nothing to request.
        if (mStation == null || mStation.getAttributes().getStationChatId() == null) {
            return;
        }
        // When the flag is false, cached poll data is dropped and contests are fetched from the
        // server. Otherwise the cached "contestList" entry is used if present.
        if (!Utils.isContestImplemented) {
            RealmManager.realmManager().deletePollData();
            getPresenter().getContestData(this, mStation, null);
        } else {
            APIResponsePollInfo contestData = RealmManager.realmManager().getContestData("contestList");
            if (contestData != null) {
                getPresenter().setContestDataLocal(this, contestData);
            }
        }
    }

    /**
     * Summed as a double so later percentage division is not integer division. An empty list gives
     * 0.
     */
    private double calTotalVotes(List<Answer> answersData) {
        double totalVotes = 0;
        for (Answer item : answersData) {
            totalVotes += item.getVotesCount();
        }
        return totalVotes;
    }

    private void setUpPollInfoYesVoted(int answerId, APIResponsePollInfo pollInfo, double totalVotes) {
        binding.pollViewLayout.pollItemsPreVote.setVisibility(View.GONE);
        binding.pollViewLayout.pollItemsAfterVote.removeAllViews();
        View titleView = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.pollItemsAfterVote.addView(titleView);

        Datum pollInfoData = null;
        // Picks the entry without a contest id, which is the poll rather than a contest. If
        // several match, the last one wins.
        for (Datum item : pollInfo.getData()) {
            if (item.getAttributes().getContestId() == null) {
                pollInfoData = item;
            }
        }
        // With no poll entry, only the header row stays shown and checkPollsAnswer is left
        // unchanged.
        if (pollInfoData == null) return;
        binding.pollViewLayout.pollQuestion.setText(pollInfoData.getAttributes().getTitle());

        for (Datum_ item : pollInfoData.getRelations().getAnswers().getData()) {
            View answerItemView = createPollAnsweredView(calcPercentage(item, pollInfo.getMeta().getAnswers(), totalVotes), item.getAttributes().getTitle());
            // Highlights the answer this user chose.
            if (answerId == item.getId()) {
                answerItemView.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
            }
            binding.pollViewLayout.pollItemsAfterVote.addView(answerItemView);
        }
        checkPollsAnswer = true;
        binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    private void setPollCloseButton() {
        // The "close" tag marks the view as being in its closable state.
        binding.pollViewLayout.pollView.setTag("close");
        binding.pollViewLayout.answersContainer.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setImageResource(R.drawable.ic_close_blue);
        binding.pollViewLayout.pollExpand.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setClickable(true);
        binding.pollViewLayout.pollExpand.setOnClickListener(view -> {
            closePoll();
        });
    }

    private void closePoll() {
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> pollsList = new HashSet<>(PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSE_POLLS", new HashSet<>()));
        // Only the first datum's id is recorded, so mPollInfo must be set and hold at least one
        // entry. The id is stored as a string because the preference holds a string set.
        pollsList.add(String.valueOf(mPollInfo.getData().get(0).getId()));

        PreferencesManager.getSharedPreferences(this).edit().putStringSet("com.syrifen.CLOSE_POLLS", pollsList).apply();
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
        // Keeps the stored layout height in step with the hidden poll by subtracting the poll
        // view's height, so height3 must hold that height before the poll is closed.
        height -= height3;
    }

    private void setUpContestInfoYesVoted(int answerId, APIResponsePollInfo pollInfo, double totalVotes) {
        binding.contestViewLayout.contestItemsPreVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestItemsAfterVote.removeAllViews();
        View titleView = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.contestViewLayout.contestItemsAfterVote.addView(titleView);

        // Contests with questions show vote results. Entry-only contests instead hide the entry
        // controls and show the good-luck and contact text with a close button.
        if (pollInfo.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestQuestion.setText(pollInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());

            // Only the first contest entry is used.
            for (Datum_ item : pollInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                View answerItemView = createPollAnsweredView(calcPercentage(item, pollInfo.getMeta().getAnswers(), totalVotes), item.getAttributes().getTitle());
                if (answerId == item.getId()) {
                    answerItemView.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.contest_already_answered_mine));
                }
                binding.contestViewLayout.contestItemsAfterVote.addView(answerItemView);
            }
        } else {
            binding.contestViewLayout.enterToWin.setVisibility(View.GONE);
            binding.contestViewLayout.contestPrize.setVisibility(View.GONE);
            binding.contestViewLayout.goodLuckText.setVisibility(View.VISIBLE);
            binding.contestViewLayout.contestContactText.setVisibility(View.VISIBLE);
            binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
            setContestCloseButton();
        }
        checkContestsAnswer = true;
        binding.contestViewLayout.contestItemsAfterVote.setVisibility(View.VISIBLE);
    }

    private void setContestCloseButton() {
        binding.contestViewLayout.contestView.setTag("close");
        binding.contestViewLayout.contestExpand.setImageResource(R.drawable.ic_close_blue);
        binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestExpand.setClickable(true);
        binding.contestViewLayout.contestExpand.setOnClickListener(view -> {
            closeContest();
        });
    }

    private void closeContest() {
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> closedContests = new HashSet<>(PreferencesManager.getSharedPreferences(this).getStringSet("com.syrifen.CLOSED_CONTESTS", new HashSet<>()));
        // Records the first contest's id so this contest stays closed.
        closedContests.add(String.valueOf(mContestInfo.getData().get(0).getId()));

        PreferencesManager.getSharedPreferences(this).edit().putStringSet("com.syrifen.CLOSED_CONTESTS", closedContests).apply();
        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    private void setupPollInfoNotVoted(Datum pollsInfo, boolean loggedIn) {
        binding.pollViewLayout.pollItemsAfterVote.setVisibility(View.GONE);
        binding.pollViewLayout.pollItemsPreVote.removeAllViews();
        binding.pollViewLayout.pollQuestion.setText(pollsInfo.getAttributes().getTitle());

        // With no answers, the question is shown without buttons.
        if (pollsInfo.getRelations().getAnswers() != null) {
            for (Datum_ item : pollsInfo.getRelations().getAnswers().getData()) {
                Button answerItem = new Button(this);
                answerItem.setBackground(ContextCompat.getDrawable(this, R.drawable.poll_item_background));
                answerItem.setText(item.getAttributes().getTitle());
                answerItem.setTextColor(ContextCompat.getColor(this, R.color.fx_blue));
                answerItem.setAllCaps(false);
                // Each button carries its answer as a tag, so the shared click handler knows which
                // answer was picked.
                answerItem.setTag(item);
                // Logged-out users get a different handler from the voting one.
                answerItem.setOnClickListener(loggedIn ? pollItemClick() : pollItemLoggedOutClick());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                answerItem.setLayoutParams(params);
                binding.pollViewLayout.pollItemsPreVote.addView(answerItem);
            }
        }
        binding.pollViewLayout.pollItemsPreVote.setVisibility(View.VISIBLE);
    }

    private void setupContestInfoNotVoted(Datum contestData, boolean loggedIn) {
        binding.contestViewLayout.contestItemsAfterVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestItemsPreVote.removeAllViews();
        binding.contestViewLayout.contestPrize.setText(contestData.getAttributes().getPrize());

        if(contestData.getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestQuestion.setText(contestData.getRelations().getPoll().getData().getAttributes().getTitle());

            for (Datum_ item : contestData.getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                Button answerItem = new Button(this);
                answerItem.setBackground(ContextCompat.getDrawable(this, R.drawable.contest_item_background));
                answerItem.setText(item.getAttributes().getTitle());
                answerItem.setTextColor(ContextCompat.getColor(this, R.color.contest));
                answerItem.setAllCaps(false);
                answerItem.setTag(item);
                answerItem.setOnClickListener(loggedIn ? contestItemClick(contestData.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                answerItem.setLayoutParams(params);
                binding.contestViewLayout.contestItemsPreVote.addView(answerItem);
            }
        } else {
            // The datum is attached so the entry click handler can identify the contest.
            binding.contestViewLayout.enterContestButton.setTag(contestData);
            binding.contestViewLayout.enterContestButton.setOnClickListener(loggedIn ? contestItemClick(contestData.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
            binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        }
        binding.contestViewLayout.contestItemsPreVote.setVisibility(View.VISIBLE);
    }

    private void playLocalAds() {
        binding.videoLayout.closeVideoAd.setOnClickListener(v -> mCloseVideoAd());
        // Setup runs only while the timer text is hidden, so calling this again during a running
        // ad does not start a second timer.
        if (binding.videoLayout.timerText.getVisibility() != View.VISIBLE) {
            binding.videoLayout.timerText.setVisibility(View.VISIBLE);

            remainingSeconds = player.getDuration();
            // When ExoPlayer does not know the duration it returns C.TIME_UNSET, a large negative
            // value. In that case the close button is shown at once.
            if (remainingSeconds < -1) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
            }
            // remainingSeconds holds milliseconds despite its name. It is the ad's duration in ms
            // and is later refreshed by each tick, so onRestart can resume from it.
            countDownTimer = new CountDownTimer(remainingSeconds, 1000) {

                public void onTick(long millisUntilFinished) {
                    if (player != null) {
                        remainingSeconds = millisUntilFinished;
                        // The cast applies before the division: 35400 ms becomes 35 s and is shown
                        // as "00:35".
                        seconds = (int) millisUntilFinished / 1000;
                        // Ads longer than 21 seconds become closable 10 seconds in
                        if (player.getDuration() > 21000 && seconds == ((player.getDuration() / 1000) - 10)) {
                            binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                        }
                        // Formats whole seconds as minutes and seconds, for example 95 becomes
                        // "01:35".
                        binding.videoLayout.timerText.setText(String.format(Locale.US, "%02d:%02d", ((seconds) / 60), (seconds) % 60));
                    } else countDownTimer.cancel();
                }

                public void onFinish() {
                    // Closes only when the last recorded second was 0. Otherwise the ad stays
                    // until the close button is used.
                    if (seconds == 0) {
                        mCloseVideoAd();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes a video ad that was interrupted when the activity stopped, together with its
        // countdown.
        if (player != null) {
            player.play();
            restartCountdownTimer();
        }

        if (!PreferencesManager.isPodcastPlayPause(this)) {
            // Restores a podcast only when both saved indices are non-negative; -1 marks that
            // nothing was selected.
            if(TempDataHolder.getInstance().getIntPair().getFirst() > -1 && TempDataHolder.getInstance().getIntPair().getSecond() > -1) {
            onMenuCenterClicked();

            podcastChannels = RealmManager.realmManager().getAllPodcastChannels();
                podcastPosition = TempDataHolder.getInstance().getIntPair().getFirst();
            episodePosition = TempDataHolder.getInstance().getIntPair().getSecond();

            // Each lookup yields "" when the channels are null or either index is out of range, so
            // stale indices cannot throw here.
            String podcastUrl = Optional.ofNullable(podcastChannels)
                    .filter(channels -> podcastPosition < channels.size())
                    .map(channels -> channels.get(podcastPosition))
                    .map(PodcastChannel::realmGet$episodes)
                    .filter(episodes -> episodePosition < episodes.size())
                    .map(episodes -> episodes.get(episodePosition))
                    .map(episode -> episode.realmGet$audioUrl()).orElse("");
            String songTitle = Optional.ofNullable(podcastChannels)
                    .filter(channels -> podcastPosition < channels.size())
                    .map(channels -> channels.get(podcastPosition))
                    .map(PodcastChannel::realmGet$episodes)
                    .filter(episodes -> episodePosition < episodes.size())
                    .map(episodes -> episodes.get(episodePosition))
                    .map(episode -> episode.realmGet$title()).orElse("");
            String songSubtitle = Optional.ofNullable(podcastChannels)
                    .filter(channels -> podcastPosition < channels.size())
                    .map(channels -> channels.get(podcastPosition))
                    .map(PodcastChannel::realmGet$episodes)
                    .filter(episodes -> episodePosition < episodes.size())
                    .map(episodes -> episodes.get(episodePosition))
                    .map(episode -> episode.realmGet$subtitle()).orElse("");
                    // Reloads the station by its id, which requires mStation to be non-null at
                    // this point.
                    mStation = RealmManager.realmManager().getStationById(mStation.getId());
            setStation(mStation);
            // An empty URL means the saved episode could not be found, so nothing is played.
            if (!podcastUrl.isEmpty()) {
                setUpLogoView();
                PodcastTimeData podcastTimeData = RealmManager.realmManager().getValueDataById(podcastUrl);
                Utils.songInfo = songTitle + " : " + songSubtitle;
                // Resumes from the position stored for this URL, or from the start when none is
                // stored.
                if(podcastTimeData != null){
                    goToPlayPodcast(podcastUrl, podcastTimeData.getTime());
                }
                else{
                    goToPlayPodcast (podcastUrl, 0L);
                }
                podcastViewVisible();
            }
            }

        }
    }

    /**
     * Continues the ad countdown from the milliseconds saved by the last tick, so the timer
     * resumes rather than restarting. Only called while player is non-null.
     */
    private void restartCountdownTimer() {
        countDownTimer = new CountDownTimer(remainingSeconds, 1000) {

            public void onTick(long millisUntilFinished) {
                remainingSeconds = millisUntilFinished;
                seconds = (int) millisUntilFinished / 1000;
                // Same close-button rule as in playLocalAds: with a 30000 ms ad, the button
                // appears when 20 seconds remain.
                if (player.getDuration() > 21000 && seconds == ((player.getDuration() / 1000) - 10)) {
                    binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                }
                binding.videoLayout.timerText.setText(String.format(Locale.US, "%02d:%02d", ((seconds) / 60), (seconds) % 60));
            }

            public void onFinish() {
                if (seconds == 0) {
                    mCloseVideoAd();
                }
            }
        };
        countDownTimer.start();
    }

    public void mCloseVideoAd() {
        releaseAdsView();
    }

    private void releaseAdsView() {
        binding.videoLayout.adsView.setVisibility(View.GONE);
        audioManager.abandonAudioFocus(this);
        // The timer is cancelled before player is nulled, so no later tick reads a released
        // player; the restarted timer's ticks do not null-check player.
        if (countDownTimer != null) countDownTimer.cancel();
        if (player != null) {
            player.release();
            player.stop();
            player = null;
        }
        // Clears the video-ad toggle once the ad has been dismissed, so it is not treated as
        // enabled afterwards.
        if(mGlobalAppToggle.ismIsNimbusVideoAdsEnable())
            mGlobalAppToggle.setmIsNimbusVideoAdsEnable(false);
        settingUpdata();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pauses only on a permanent focus loss and resumes on regain. Transient losses leave the
        // ad playing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (player != null) player.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) {
                if (player != null) player.play();
            }
        }
    }

}
