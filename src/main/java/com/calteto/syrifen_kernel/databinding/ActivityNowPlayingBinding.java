/*
 * Maps the activity_now_playing tree onto typed fields for the now-playing screen. inflate builds
 * the layout from resources and passes its root to bind; bind can also be called on a tree
 * inflated elsewhere. bind looks up the children in field-name order and wraps each included
 * layout in its own binding class. It leaves the drawer for last and takes it from the root
 * itself. Any missing id stops the lookup and is reported by name.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.customviews.LogoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

/**
 * Holds the views of activity_now_playing: the drawer with the toolbar, the logo ring, the
 * player controls, the wheel and its centre button, the poll, contest and pinned message cards,
 * the web player, the video ad and the drawer's header. bind finds every view or throws, so no
 * field is null.
 */
public final class ActivityNowPlayingBinding implements ViewBinding {
  /**
   * Root of the screen, returned by getRoot; drawerLayout holds this same object.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView btnBackward;

  @NonNull
  public final TextView btnForward;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final TextView btnPrevious;

  @NonNull
  public final ImageView circleMenuCenter;

  /**
   * The wheel, a CircleMenuLayout; the centre button is a separate ImageView, circleMenuCenter,
   * found by its own id.
   */
  @NonNull
  public final CircleMenuLayout circularMenu;

  @NonNull
  public final ImageView closeIcon;

  /**
   * A binding for the included contest card, not a view; the card's inner views are reached
   * through that binding's fields.
   */
  @NonNull
  public final NowPlayingContestViewBinding contestViewLayout;

  /**
   * Same object as rootView; bind takes it by casting the root, not by an id lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView favoriteIcon;

  /**
   * Binding for the include with id fixed_item_layout, which holds the pinned message views.
   */
  @NonNull
  public final NowPlayingPinnedMessageBinding fixedItemLayout;

  @NonNull
  public final LinearLayout goLiveLayout;

  @NonNull
  public final LogoView logoView;

  @NonNull
  public final ImageView menuIcon;

  /**
   * Binding for the drawer header include; ActivityMainBinding binds a header under the same id in
   * its own tree.
   */
  @NonNull
  public final NavHeaderHomePageBinding navHeader;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ImageView playPauseButton;

  @NonNull
  public final LinearLayout playPausePodcastView;

  @NonNull
  public final RelativeLayout playerControlView;

  @NonNull
  public final LinearLayout playerView;

  /**
   * Binding for the included poll card; the card's views are not fields of this class.
   */
  @NonNull
  public final NowPlayingPollViewBinding pollViewLayout;

  /**
   * Typed as a plain View, so callers get only View methods unless they cast it.
   */
  @NonNull
  public final View positionView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView share;

  @NonNull
  public final ImageView stationLogoImageView;

  @NonNull
  public final ImageView stationLogoImageViewArt;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView stationSchoolName;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView trackName;

  /**
   * Binding for the video ad include; the main screen binds an include under the same id,
   * video_layout.
   */
  @NonNull
  public final NowPlayingVideoAdBinding videoLayout;

  /**
   * Binding for the include with id web_view_player; the views inside it are reached through that
   * binding's fields.
   */
  @NonNull
  public final NowPlayingWebPlayerBinding webViewPlayer;

  /**
   * Private, so only bind creates instances, after every lookup has passed. The arguments follow
   * bind's final call in order. Many share a type, so swapping two would still compile.
   */
  private ActivityNowPlayingBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView btnBackward,
      @NonNull TextView btnForward, @NonNull TextView btnNext, @NonNull ImageView btnPlayPause,
      @NonNull TextView btnPrevious, @NonNull ImageView circleMenuCenter,
      @NonNull CircleMenuLayout circularMenu, @NonNull ImageView closeIcon,
      @NonNull NowPlayingContestViewBinding contestViewLayout, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView favoriteIcon, @NonNull NowPlayingPinnedMessageBinding fixedItemLayout,
      @NonNull LinearLayout goLiveLayout, @NonNull LogoView logoView, @NonNull ImageView menuIcon,
      @NonNull NavHeaderHomePageBinding navHeader, @NonNull NavigationView navView,
      @NonNull ImageView playPauseButton, @NonNull LinearLayout playPausePodcastView,
      @NonNull RelativeLayout playerControlView, @NonNull LinearLayout playerView,
      @NonNull NowPlayingPollViewBinding pollViewLayout, @NonNull View positionView,
      @NonNull SeekBar seekBar, @NonNull TextView share, @NonNull ImageView stationLogoImageView,
      @NonNull ImageView stationLogoImageViewArt, @NonNull TextView stationName,
      @NonNull TextView stationSchoolName, @NonNull Toolbar toolbar, @NonNull TextView trackName,
      @NonNull NowPlayingVideoAdBinding videoLayout,
      @NonNull NowPlayingWebPlayerBinding webViewPlayer) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnBackward = btnBackward;
    this.btnForward = btnForward;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPrevious = btnPrevious;
    this.circleMenuCenter = circleMenuCenter;
    this.circularMenu = circularMenu;
    this.closeIcon = closeIcon;
    this.contestViewLayout = contestViewLayout;
    this.drawerLayout = drawerLayout;
    this.favoriteIcon = favoriteIcon;
    this.fixedItemLayout = fixedItemLayout;
    this.goLiveLayout = goLiveLayout;
    this.logoView = logoView;
    this.menuIcon = menuIcon;
    this.navHeader = navHeader;
    this.navView = navView;
    this.playPauseButton = playPauseButton;
    this.playPausePodcastView = playPausePodcastView;
    this.playerControlView = playerControlView;
    this.playerView = playerView;
    this.pollViewLayout = pollViewLayout;
    this.positionView = positionView;
    this.seekBar = seekBar;
    this.share = share;
    this.stationLogoImageView = stationLogoImageView;
    this.stationLogoImageViewArt = stationLogoImageViewArt;
    this.stationName = stationName;
    this.stationSchoolName = stationSchoolName;
    this.toolbar = toolbar;
    this.trackName = trackName;
    this.videoLayout = videoLayout;
    this.webViewPlayer = webViewPlayer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not applied; the caller adds the returned
    // root to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflated root is what gets bound; parent only supplies
    // layout params and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_now_playing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView and searches only the new root's subtree.
    return bind(root);
  }

  @NonNull
  public static ActivityNowPlayingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Any failed lookup breaks past the return to the throw below, so no object is ever built from
    // a partial set of views.
    missingId: {
      // id is set before each lookup so that, after a break, it names the view that was not found.
      id = R.id.app_bar_layout;
      // findChildViewById searches only below the root, which is why the drawer, being the root
      // itself, is cast at the end instead of looked up.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btn_backward;
      TextView btnBackward = ViewBindings.findChildViewById(rootView, id);
      if (btnBackward == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      TextView btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_previous;
      TextView btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.circle_menu_center;
      ImageView circleMenuCenter = ViewBindings.findChildViewById(rootView, id);
      if (circleMenuCenter == null) {
        break missingId;
      }

      id = R.id.circular_menu;
      // The generic result is cast to CircleMenuLayout, so a different view class at this id
      // throws ClassCastException instead of the missing-view error.
      CircleMenuLayout circularMenu = ViewBindings.findChildViewById(rootView, id);
      if (circularMenu == null) {
        break missingId;
      }

      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.contest_view_layout;
      // An include is found as a plain View by the id on its include tag, then passed to its own
      // binding's bind.
      View contestViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (contestViewLayout == null) {
        break missingId;
      }
      // The nested binding is built before the later lookups run, so it is created even when a
      // later view turns out to be missing.
      NowPlayingContestViewBinding binding_contestViewLayout = NowPlayingContestViewBinding.bind(contestViewLayout);

      id = R.id.favorite_icon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.fixed_item_layout;
      View fixedItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (fixedItemLayout == null) {
        break missingId;
      }
      NowPlayingPinnedMessageBinding binding_fixedItemLayout = NowPlayingPinnedMessageBinding.bind(fixedItemLayout);

      id = R.id.go_live_layout;
      LinearLayout goLiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (goLiveLayout == null) {
        break missingId;
      }

      id = R.id.logo_view;
      LogoView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.nav_header;
      View navHeader = ViewBindings.findChildViewById(rootView, id);
      if (navHeader == null) {
        break missingId;
      }
      NavHeaderHomePageBinding binding_navHeader = NavHeaderHomePageBinding.bind(navHeader);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.play_pause_podcast_view;
      LinearLayout playPausePodcastView = ViewBindings.findChildViewById(rootView, id);
      if (playPausePodcastView == null) {
        break missingId;
      }

      id = R.id.player_control_view;
      RelativeLayout playerControlView = ViewBindings.findChildViewById(rootView, id);
      if (playerControlView == null) {
        break missingId;
      }

      id = R.id.playerView;
      LinearLayout playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.poll_view_layout;
      View pollViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (pollViewLayout == null) {
        break missingId;
      }
      NowPlayingPollViewBinding binding_pollViewLayout = NowPlayingPollViewBinding.bind(pollViewLayout);

      id = R.id.position_view;
      // Kept as View with no narrower cast, so any view type is accepted at this id.
      View positionView = ViewBindings.findChildViewById(rootView, id);
      if (positionView == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.share;
      TextView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.station_logo_image_view;
      ImageView stationLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoImageView == null) {
        break missingId;
      }

      id = R.id.station_logo_image_view_art;
      ImageView stationLogoImageViewArt = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoImageViewArt == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.station_school_name;
      TextView stationSchoolName = ViewBindings.findChildViewById(rootView, id);
      if (stationSchoolName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // If the tree holds more than one view with this id, the first one found in child order is
      // the one bound.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.track_name;
      TextView trackName = ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.video_layout;
      View videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }
      NowPlayingVideoAdBinding binding_videoLayout = NowPlayingVideoAdBinding.bind(videoLayout);

      id = R.id.web_view_player;
      View webViewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (webViewPlayer == null) {
        break missingId;
      }
      NowPlayingWebPlayerBinding binding_webViewPlayer = NowPlayingWebPlayerBinding.bind(webViewPlayer);

      // The root is cast rather than searched; a layout whose root is not a DrawerLayout throws
      // ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;
      // The root is passed twice, once as rootView and once as drawerLayout.
      return new ActivityNowPlayingBinding((DrawerLayout) rootView, appBarLayout, btnBackward,
          btnForward, btnNext, btnPlayPause, btnPrevious, circleMenuCenter, circularMenu, closeIcon,
          binding_contestViewLayout, drawerLayout, favoriteIcon, binding_fixedItemLayout,
          goLiveLayout, logoView, menuIcon, binding_navHeader, navView, playPauseButton,
          playPausePodcastView, playerControlView, playerView, binding_pollViewLayout, positionView,
          seekBar, share, stationLogoImageView, stationLogoImageViewArt, stationName,
          stationSchoolName, toolbar, trackName, binding_videoLayout, binding_webViewPlayer);
    }
    // getResourceName turns the failing id into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name, so a layout edit that drops a view is reported by
    // name on the first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
