/*
 * Binds the home_app_bar layout for the top bar of the main screen. ActivityMainBinding finds this
 * layout's include and calls bind on it, while inflate serves callers that build the bar on their
 * own. bind looks up nine child views below the root and takes the root itself as
 * toolbarContainerOuter. If any lookup fails, it throws with the name of the first missing id.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.views.NowPlayingAnimationView;

/**
 * Holds the views of home_app_bar: the toolbar with its titles and now-playing icon, and the
 * search bar. The root is toolbarContainerOuter (an include may give it another id).
 */
public final class HomeAppBarBinding implements ViewBinding {
  /**
   * Root of the bar, returned by getRoot; toolbarContainerOuter points at this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelSearch;

  @NonNull
  public final ImageView clearSearch;

  @NonNull
  public final NowPlayingAnimationView nowPlayingAnimIcon;

  @NonNull
  public final LinearLayout searchBarContainer;

  @NonNull
  public final EditText searchSrcText;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarContainer;

  /**
   * Not looked up: bind casts the root into it, since lookups only search below the root.
   */
  @NonNull
  public final LinearLayout toolbarContainerOuter;

  /**
   * Private, so instances come only from bind; the arguments must stay in the order bind passes
   * them, as many share a type and a swap would still compile.
   */
  private HomeAppBarBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelSearch,
      @NonNull ImageView clearSearch, @NonNull NowPlayingAnimationView nowPlayingAnimIcon,
      @NonNull LinearLayout searchBarContainer, @NonNull EditText searchSrcText,
      @NonNull TextView textName, @NonNull TextView textTitle, @NonNull Toolbar toolbar,
      @NonNull LinearLayout toolbarContainer, @NonNull LinearLayout toolbarContainerOuter) {
    this.rootView = rootView;
    this.cancelSearch = cancelSearch;
    this.clearSearch = clearSearch;
    this.nowPlayingAnimIcon = nowPlayingAnimIcon;
    this.searchBarContainer = searchBarContainer;
    this.searchSrcText = searchSrcText;
    this.textName = textName;
    this.textTitle = textTitle;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.toolbarContainerOuter = toolbarContainerOuter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeAppBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller adds the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeAppBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned root is the new bar; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.home_app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView and searches only the new root's subtree, not the parent's.
    return bind(root);
  }

  @NonNull
  public static HomeAppBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // A failed lookup skips the constructor call and falls through to the throw, with id naming
    // the missing view.
    missingId: {
      id = R.id.cancel_search;
      TextView cancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearch == null) {
        break missingId;
      }

      id = R.id.clear_search;
      ImageView clearSearch = ViewBindings.findChildViewById(rootView, id);
      if (clearSearch == null) {
        break missingId;
      }

      id = R.id.now_playing_anim_icon;
      // The generic result is cast to NowPlayingAnimationView, so a different class at this id
      // throws ClassCastException rather than the missing-view error.
      NowPlayingAnimationView nowPlayingAnimIcon = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingAnimIcon == null) {
        break missingId;
      }

      id = R.id.search_bar_container;
      LinearLayout searchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarContainer == null) {
        break missingId;
      }

      id = R.id.search_src_text;
      EditText searchSrcText = ViewBindings.findChildViewById(rootView, id);
      if (searchSrcText == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // R.id.toolbar is also used by activity_now_playing; that causes no clash, since each bind
      // searches only its own tree.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      LinearLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // The root is toolbar_container_outer itself.
      LinearLayout toolbarContainerOuter = (LinearLayout) rootView;

      // The root is cast twice, once for rootView and once as toolbarContainerOuter, and both
      // refer to the same object.
      return new HomeAppBarBinding((LinearLayout) rootView, cancelSearch, clearSearch,
          nowPlayingAnimIcon, searchBarContainer, searchSrcText, textName, textTitle, toolbar,
          toolbarContainer, toolbarContainerOuter);
    }
    // Only reached by a break; getResourceName gives the package:type/entry form of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
