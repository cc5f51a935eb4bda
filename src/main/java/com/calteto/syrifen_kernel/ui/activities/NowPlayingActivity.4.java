package com.calteto.syrifen_kernel.ui.activities;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.PodcastTimeData;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.model.apipodcast.TempDataHolder;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.Utils;
import io.realm.RealmResults;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;

public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding>
  implements CircleMenuLayout.OnMenuItemClickListener,
  NowPlayingView, ChatView, InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {
  int podcastPosition, episodePosition;
  /**
   * This is read once when the activity object is created, so a login or logout after that does
   * not change it.
   */
  boolean isUserLoggedIn = RealmManager.realmManager().isUserLoggedIn();

  @Inject
  GlobalAppToggle mGlobalAppToggle;
  private boolean mMenuExpanded;
  RealmResults<PodcastChannel> podcastChannels;
  private UsersMetadata mStation;

  @Override
  protected void onSongInfoUpdated(String title) {
    // This is stored in a static field on Utils as well as shown here.
    Utils.songInfo = title;
    binding.trackName.setText(title);
  }

  /**
   * Updates the song album art.
   */
  @Override
  protected void onSongAlbumArtUpdated(String url) {
    if (url != null) {
      binding.stationLogoImageView.setVisibility(View.VISIBLE);
      Glide.with(this).load(url).into(binding.stationLogoImageView);
    } else {
      // With no art URL, the station logo is used for both the shared album-art value and the
      // view. This needs mStation to be set.
      Utils.songAlbumArt = mStation.getAttributes().getStationLogo();
      binding.stationLogoImageView.setVisibility(View.VISIBLE);
      Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(binding.stationLogoImageView);
    }
  }

  private void onclick() {
    binding.fixedItemLayout.close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeClick();
      }
    });
    binding.fixedItemLayout.fixedItemLayoutTwo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        djPostClicked();
      }
    });
    binding.circleMenuCenter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMenuCenterClicked();
      }
    });
    binding.share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onShareButtonClicked();
      }
    });
    binding.playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPlayPauseButtonClicked();
      }
    });
    binding.goLiveLayout.setOnClickListener(v -> onGoLiveButtonClicked());
  }

  private void onGoLiveButtonClicked() {
    long recentPosition;
    // The stored flag decides the branch. When it is false, live radio is playing and goToLive is
    // used; when it is true, a podcast is playing and the station stream is restarted.
    boolean isPodcastPlayPause = PreferencesManager.isPodcastPlayPause(this);

    if (!isPodcastPlayPause) {
      binding.goLiveLayout.setVisibility(View.GONE);
      if (binding.playPausePodcastView.getVisibility() == View.VISIBLE) {
        binding.playPausePodcastView.setVisibility(View.GONE);
        binding.playPauseButton.setVisibility(View.VISIBLE);

      }
      goToLive();
    } else {
      if (binding.playPausePodcastView.getVisibility() == View.VISIBLE) {
        binding.playPausePodcastView.setVisibility(View.GONE);
        binding.playPauseButton.setVisibility(View.VISIBLE);
        binding.goLiveLayout.setVisibility(View.GONE);
        setUpLogoView();

      }
      // The podcast flag is cleared before the stream starts, so later checks see live mode.
      PreferencesManager.setPodcastPlayPause(this, false);
      recentPosition = -1L;

      String url = mStation.getAttributes().getStream();
      goToPlayPodcast(url, recentPosition);
      // The held pair is cleared only after the station stream has been started.
      TempDataHolder.getInstance().getIntPair().clear();

    }
  }

  private void closeClick() {
    binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
  }

  public void djPostClicked() {
    // Navigate to Chat
    startActivity(CircleMenuActionActivity.getCallingIntentWithIconClick(this, "com.calteto.syrifen_kernel.ACTION_CHAT", mStation.getId()));
  }

  public void onMenuCenterClicked() {
    // The center button is disabled at the start of each toggle; this method does not re-enable
    // it.
    binding.circleMenuCenter.setEnabled(false);
    if (mMenuExpanded) {
      collapseMenu();
      binding.circleMenuCenter.setImageResource(R.drawable.go);
      AnalyticsHelper.trackStationHideWheel(this, mStation.getId());
      boolean isPlayPause = PreferencesManager.isPodcastPlayPause(this);
      if (!isPlayPause)
        binding.playPauseButton.setVisibility(View.VISIBLE);
      if (binding.goLiveLayout.getVisibility() == View.VISIBLE)
        binding.goLiveLayout.setVisibility(View.VISIBLE);

      binding.share.setVisibility(View.VISIBLE);

    } else {
      expandMenu();
      binding.circleMenuCenter.setImageResource(R.drawable.close);
      AnalyticsHelper.trackStationShowWheel(this, mStation.getId());
      // While the wheel is open, the playback, go-live and share controls are hidden. Closing it
      // restores play/pause only when no podcast is playing.
      binding.playPauseButton.setVisibility(View.GONE);
      binding.goLiveLayout.setVisibility(View.GONE);
      binding.share.setVisibility(View.GONE);

    }
  }

  public void onShareButtonClicked() {
    String appLink = LibCore.getCore().getShareLink();
    AnalyticsHelper.trackStationShowShare(this, mStation.getId());
    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");
    String shareBody = "Hey! I'm listening to " + mStation.getAttributes().getStationName() + " " + getString(R.string.
      app_name) + ". Join me " + appLink;
    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
    startActivity(Intent.createChooser(sharingIntent, "Share"));
  }

  public void onPlayPauseButtonClicked() {
    playOrPauseRadio(mStation);
  }

  private void handleArgs() {
    Intent intent = getIntent();
    // Without this extra, mStation stays null, and every handler that reads it will throw. The
    // activity must be launched with a station id.
    if (intent.hasExtra("com.calteto.syrifen_kernel.ARG_STATION")) {
      UsersMetadata station = RealmManager.realmManager().getStationById(intent.getStringExtra("com.calteto.syrifen_kernel.ARG_STATION"));
      mStation = station;
      setStation(station);
    }
  }

  private void podcastViewVisible() {
    binding.playPausePodcastView.setVisibility(View.VISIBLE);
    binding.btnPlayPause.setImageResource(R.drawable.pause);
    binding.playPauseButton.setVisibility(View.GONE);
    binding.goLiveLayout.setVisibility(View.VISIBLE);
    // This flag is what onGoLiveButtonClicked and onMenuCenterClicked read to tell podcast
    // playback from live radio.
    PreferencesManager.setPodcastPlayPause(this, true);
    // The tag tracks state rather than the icon: "play" means audio is playing and the pause icon
    // is shown. A tap while it is "play" pauses, and the next tap resumes through
    // playOrPauseRadio.
    binding.btnPlayPause.setTag("play");
    binding.btnPlayPause.setOnClickListener(v -> {
      if (binding.btnPlayPause.getTag().equals("play")) {
        binding.btnPlayPause.setImageResource(R.drawable.play);
        binding.btnPlayPause.setTag("pause");
        pauseAudio();
      } else {
        binding.btnPlayPause.setImageResource(R.drawable.pause);
        binding.btnPlayPause.setTag("play");
        playOrPauseRadio(mStation);
      }
    });
    binding.btnForward.setOnClickListener(v -> {
      seekForward();
    });
    binding.btnPrevious.setOnClickListener(v -> {
      // This guard checks the podcast index range and that the channel has episodes; the lookups
      // below rely on it and do not recheck the lower bound.
      if (!Optional.ofNullable(podcastChannels)
          .filter(channels -> this.podcastPosition >= 0 && this.podcastPosition < channels.size())  // Check that the podcast index is valid
          .map(channels -> channels.get(this.podcastPosition))  // Get the channel at the podcast position
          .map(PodcastChannel::realmGet$episodes)  // Get the episodes directly from the PodcastChannel object
          .filter(episodes -> !episodes.isEmpty())  // Ensure there are episodes
          .isPresent()) {
        return;
      }

      // Step to the previous episode
      this.episodePosition = (this.episodePosition < Optional.ofNullable(podcastChannels)
          .map(channels -> channels.get(this.podcastPosition))
          .map(PodcastChannel::realmGet$episodes)
          .map(episodes -> episodes.size())
          .orElse(0) - 1) ? this.episodePosition + 1 : 0;  // Advance the index or wrap around to 0

      Optional.ofNullable(podcastChannels)
          .map(channels -> channels.get(this.podcastPosition))  // Get the channel at the podcast position
          .map(PodcastChannel::realmGet$episodes)
          .filter(episodes -> this.episodePosition < episodes.size())  // Ensure episode index is valid
          .map(episodes -> episodes.get(this.episodePosition))  // Get previous episode
          .map(episode -> episode.realmGet$audioUrl())  // Get previous episode's audio URL
          .filter(url -> !url.isEmpty())  // Ensure URL is not empty
          .ifPresent(audioUrl -> {
            // Saved positions are keyed by audio URL; an episode never played starts at 0.
            long lastPlayedPosition = Optional.ofNullable(RealmManager.realmManager().getValueDataById(audioUrl))
                .map(PodcastTimeData::getTime)
                .orElse(0L);  // Default to 0 if no saved position is found
            goToNextPodcast(audioUrl, lastPlayedPosition);  // Play previous podcast with the last played position
          });
    });
    binding.btnNext.setOnClickListener(v -> {
      // This moves to the next lower index and stops at 0; it does not wrap. With the index at 2,
      // taps give 1, then 0, then nothing.
      if (this.episodePosition > 0) {
        this.episodePosition--;  // Decrement if greater than 0
      } else {
        return;  // If episodePosition is 0, do nothing
      }

      // Get the next episode's URL
      String audioUrl = Optional.ofNullable(podcastChannels)
          .filter(channels -> this.podcastPosition < channels.size()) // Ensure the podcast index is within the channels
          .map(channels -> channels.get(this.podcastPosition)) // Get the channel based on podcast position
          .map(PodcastChannel::realmGet$episodes) // Get episodes list from the channel
          .filter(episodes -> this.episodePosition < episodes.size() && this.episodePosition >= 0) // Ensure valid index
          .map(episodes -> episodes.get(this.episodePosition)) // Get the episode based on episode position
          .map(episode -> episode.realmGet$audioUrl()) // Extract the audio URL from the episode
          .orElse(""); // Fallback to an empty string if anything is missing

      // The index has already been decremented even when no URL is found, so an empty result still
      // moves the position.
      if (!audioUrl.isEmpty()) {
        // Retrieve the saved time data using the audioUrl
        PodcastTimeData timeData = RealmManager.realmManager().getValueDataById(audioUrl);
        long lastPlayedPosition;

        if (timeData != null) {
          // If time data exists, get the saved time
          lastPlayedPosition = timeData.getTime();
          goToNextPodcast(audioUrl, lastPlayedPosition);
        } else {
          // Play next podcast from the beginning if time data is null
          goToNextPodcast(audioUrl, 0L);
        }
      }
    });
    binding.btnBackward.setOnClickListener(view -> {
      seekReverse();
    });
  }

  private void podcastViewInvisible() {
    binding.playPausePodcastView.setVisibility(View.GONE);
    binding.playPauseButton.setVisibility(View.VISIBLE);
    binding.goLiveLayout.setVisibility(View.GONE);
  }

  private void implementedActiveUserApi(UsersMetadata mStation) {
    // When logged out, the token stays empty and no activation request is sent.
    String jwt = isUserLoggedIn ? RealmManager.realmManager().getUserMeta().getJwt() : "";
    if (isUserLoggedIn) {
      getPresenter().getUserActivate(this, new RequestActivateUser(mStation.getAttributes().getStationChatId(), jwt));
    }
  }

  private void setUpToolbar() {
    binding.toolbar.getMenu().clear();
    // These calls throw if no support action bar has been set before this runs.
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_menu_white);
    Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
    binding.navHeader.userName.setVisibility(View.GONE);

    // The star is set up only for aggregator or favorites-tab builds, and never for the "BigDeals"
    // station id.
    if (mGlobalAppToggle.isAgregator() || mGlobalAppToggle.isFavTabEnabled()) {
      if (!mStation.getId().equals("BigDeals")) {
        setStarIcon(mStation);
      }
    }
    binding.favoriteIcon.setOnClickListener(v -> {
      // The favorite is toggled before the icon refresh and the analytics branch, so both see the
      // new state.
      RealmManager.realmManager().setFavorite(this,
        mStation, !mStation.getAttributes().isFavorite());
      setStarIcon(mStation);
      if (mStation.getAttributes().isFavorite()) {
        AnalyticsHelper.trackStationAddToFavorites(this, mStation.getId());
        AnalyticsHelper.formEventWithId(this, "Station Favorite", mStation.getId());
        AnalyticsHelper.formEventTotalActvity("Total Activity", "Station favorited");
      } else {
        AnalyticsHelper.trackStationRemoveFromFavorites(this, mStation.getId());
      }
    });
    binding.closeIcon.setOnClickListener(v -> onBackPressed());
  }

  private void setStarIcon(UsersMetadata mStation) {
    binding.stationSchoolName.setSelected(true); // for scrolling text
    binding.stationName.setSelected(true); // for scrolling text
    if (mStation.getAttributes().isFavorite()) {
      binding.favoriteIcon.setImageResource(R.drawable.fx_star_filled);
      binding.favoriteIcon.setVisibility(View.VISIBLE);
      // This event fires on every refresh of a favorited station, including at setup, not only
      // when the user taps the star.
      AnalyticsHelper.formEventEngUserSubEvent("Engaged Listeners", "Station favorited", mStation.getAttributes().getStationName());
    } else {
      binding.favoriteIcon.setImageResource(R.drawable.fx_star_outline_white);
      binding.favoriteIcon.setVisibility(View.VISIBLE);
    }
  }

}
