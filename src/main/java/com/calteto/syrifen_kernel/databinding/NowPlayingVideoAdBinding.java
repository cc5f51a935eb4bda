/*
 * Wraps an inflated now_playing_video_ad tree and exposes its four required children, including an
 * ExoPlayer StyledPlayerView. inflate produces the tree and bind finds each child by id, returning
 * a binding only when all four are present and otherwise throwing a NullPointerException with the
 * first missing id's name.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Holds the views of now_playing_video_ad: the pre-roll video over the screen, its countdown
 * and close button.
 */
public final class NowPlayingVideoAdBinding implements ViewBinding {
  /**
   * Top of the layout; bind requires it to be a FrameLayout, and getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adsView;

  @NonNull
  public final Button closeVideoAd;

  @NonNull
  public final TextView timerText;

  /**
   * Typed as StyledPlayerView, so the view with id video_playing_screen must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final StyledPlayerView videoPlayingScreen;

  private NowPlayingVideoAdBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adsView,
      @NonNull Button closeVideoAd, @NonNull TextView timerText,
      @NonNull StyledPlayerView videoPlayingScreen) {
    this.rootView = rootView;
    this.adsView = adsView;
    this.closeVideoAd = closeVideoAd;
    this.timerText = timerText;
    this.videoPlayingScreen = videoPlayingScreen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NowPlayingVideoAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflated with attach false so layout params come from parent; addView runs only when
   * attachToParent is true.
   */
  @NonNull
  public static NowPlayingVideoAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.now_playing_video_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up ads_view, close_video_ad, timer_text and video_playing_screen in that order and stops
   * at the first one absent.
   */
  @NonNull
  public static NowPlayingVideoAdBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.ads_view;
      FrameLayout adsView = ViewBindings.findChildViewById(rootView, id);
      if (adsView == null) {
        break missingId;
      }

      id = R.id.close_video_ad;
      Button closeVideoAd = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoAd == null) {
        break missingId;
      }

      id = R.id.timer_text;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.video_playing_screen;
      StyledPlayerView videoPlayingScreen = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayingScreen == null) {
        break missingId;
      }
      return new NowPlayingVideoAdBinding((FrameLayout) rootView, adsView, closeVideoAd, timerText,
          videoPlayingScreen);
    }
    // Reports the resource name of the id that failed, such as "<package>:id/timer_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
