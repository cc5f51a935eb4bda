/*
 * Wraps an inflated now_playing_web_player tree, exposing a required WebView and a FrameLayout.
 * inflate creates the tree, and bind looks both children up by id and either builds the binding or
 * throws a NullPointerException naming the first id that was not found.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;

/**
 * Holds the views of now_playing_web_player: the WebView shown for web-only stations.
 */
public final class NowPlayingWebPlayerBinding implements ViewBinding {
  /**
   * Layout root; bind casts it to FrameLayout and getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView socialViewHomeScreen;

  @NonNull
  public final FrameLayout socialWebView;

  private NowPlayingWebPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull WebView socialViewHomeScreen, @NonNull FrameLayout socialWebView) {
    this.rootView = rootView;
    this.socialViewHomeScreen = socialViewHomeScreen;
    this.socialWebView = socialWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NowPlayingWebPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Layout params come from parent during inflation, while adding to parent happens only when
   * attachToParent is true.
   */
  @NonNull
  public static NowPlayingWebPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.now_playing_web_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * social_view_home_screen is checked before social_web_view; if both are missing, only the first
   * is named.
   */
  @NonNull
  public static NowPlayingWebPlayerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.social_view_home_screen;
      WebView socialViewHomeScreen = ViewBindings.findChildViewById(rootView, id);
      if (socialViewHomeScreen == null) {
        break missingId;
      }

      id = R.id.social_web_view;
      FrameLayout socialWebView = ViewBindings.findChildViewById(rootView, id);
      if (socialWebView == null) {
        break missingId;
      }
      return new NowPlayingWebPlayerBinding((FrameLayout) rootView, socialViewHomeScreen,
          socialWebView);
    }
    // getResourceName expands the failing id into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
