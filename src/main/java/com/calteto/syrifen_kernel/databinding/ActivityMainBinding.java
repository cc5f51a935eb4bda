/*
 * Maps the activity_main layout onto typed fields, so the main screen reaches its drawer, top bar,
 * fragment area, ad and navigation views without repeated lookups. inflate builds the tree and
 * passes its root to bind. bind looks up each child by id, wraps each included layout in its own
 * binding, and returns only after every lookup succeeds. Otherwise it throws, naming the first id
 * it could not find.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Holds the views of activity_main: the drawer (root), the included top bar, fragment area, video
 * ad and drawer header, and the navigation view.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot; drawerLayout holds this same object.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final HomeAppBarBinding appBarLayoutHome;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final NavHeaderHomePageBinding navHeader;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final NowPlayingVideoAdBinding videoLayout;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull HomeAppBarBinding appBarLayoutHome, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull NavHeaderHomePageBinding navHeader,
      @NonNull NavigationView navView, @NonNull NowPlayingVideoAdBinding videoLayout) {
    this.rootView = rootView;
    this.appBarLayoutHome = appBarLayoutHome;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.navHeader = navHeader;
    this.navView = navView;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not applied; the caller adds the returned
    // root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach false, so the result is the new root and parent only supplies
    // layout params; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Included layouts are found by the include's id and bound by their own binding class.
      id = R.id.app_bar_layout_home;
      // findChildViewById searches only below the root, which is why the root itself is never
      // looked up by id.
      View appBarLayoutHome = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutHome == null) {
        break missingId;
      }
      HomeAppBarBinding binding_appBarLayoutHome = HomeAppBarBinding.bind(appBarLayoutHome);

      // The drawer is the root itself, taken by a cast, which throws ClassCastException if the
      // layout's root is another view type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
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

      id = R.id.video_layout;
      View videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }
      NowPlayingVideoAdBinding binding_videoLayout = NowPlayingVideoAdBinding.bind(videoLayout);

      return new ActivityMainBinding((DrawerLayout) rootView, binding_appBarLayoutHome,
          drawerLayout, fragmentContainer, binding_navHeader, navView, binding_videoLayout);
    }
    // id still holds the last id tried, which is the missing one; getResourceName turns it into
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
