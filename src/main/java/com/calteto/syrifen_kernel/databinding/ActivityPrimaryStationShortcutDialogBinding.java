/*
 * Binds the activity_primary_station_shortcut_dialog layout, whose root is a LinearLayout, to
 * seven typed child views. inflate builds the tree and hands its root to bind. bind looks up each
 * id in turn and creates the object only if all seven are found; otherwise it throws, naming the
 * first missing id. No includes are involved, so every field is a plain view.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;

/**
 * Holds the views of activity_primary_station_shortcut_dialog.
 */
public final class ActivityPrimaryStationShortcutDialogBinding implements ViewBinding {
  /**
   * Root of the dialog layout, returned by getRoot; bind casts it, so a root of another type
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView currentHsIconLeft;

  @NonNull
  public final ImageView currentHsIconRight;

  @NonNull
  public final LinearLayout leftSelector;

  @NonNull
  public final Button notNowButton;

  @NonNull
  public final ImageView primaryStationIv;

  @NonNull
  public final LinearLayout rightSelector;

  @NonNull
  public final TextView selectStationTv;

  /**
   * Private and called only from bind, with arguments in the same order as there; several share a
   * type, so a swap would still compile.
   */
  private ActivityPrimaryStationShortcutDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView currentHsIconLeft, @NonNull ImageView currentHsIconRight,
      @NonNull LinearLayout leftSelector, @NonNull Button notNowButton,
      @NonNull ImageView primaryStationIv, @NonNull LinearLayout rightSelector,
      @NonNull TextView selectStationTv) {
    this.rootView = rootView;
    this.currentHsIconLeft = currentHsIconLeft;
    this.currentHsIconRight = currentHsIconRight;
    this.leftSelector = leftSelector;
    this.notNowButton = notNowButton;
    this.primaryStationIv = primaryStationIv;
    this.rightSelector = rightSelector;
    this.selectStationTv = selectStationTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrimaryStationShortcutDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller must add the returned root to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrimaryStationShortcutDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflated root is what gets bound; the root is added to
    // the parent afterwards, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_primary_station_shortcut_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrimaryStationShortcutDialogBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so it names the missing view when a lookup breaks out.
    int id;
    // Any failed lookup jumps past the return to the throw below; only a full set of views builds
    // the object.
    missingId: {
      id = R.id.current_hs_icon_left;
      // The result is cast to ImageView, so a different view type at this id throws
      // ClassCastException, not the missing-view error.
      ImageView currentHsIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (currentHsIconLeft == null) {
        break missingId;
      }

      id = R.id.current_hs_icon_right;
      ImageView currentHsIconRight = ViewBindings.findChildViewById(rootView, id);
      if (currentHsIconRight == null) {
        break missingId;
      }

      id = R.id.left_selector;
      LinearLayout leftSelector = ViewBindings.findChildViewById(rootView, id);
      if (leftSelector == null) {
        break missingId;
      }

      id = R.id.not_now_button;
      Button notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      id = R.id.primary_station_iv;
      ImageView primaryStationIv = ViewBindings.findChildViewById(rootView, id);
      if (primaryStationIv == null) {
        break missingId;
      }

      id = R.id.right_selector;
      LinearLayout rightSelector = ViewBindings.findChildViewById(rootView, id);
      if (rightSelector == null) {
        break missingId;
      }

      id = R.id.select_station_tv;
      TextView selectStationTv = ViewBindings.findChildViewById(rootView, id);
      if (selectStationTv == null) {
        break missingId;
      }

      return new ActivityPrimaryStationShortcutDialogBinding((LinearLayout) rootView,
          currentHsIconLeft, currentHsIconRight, leftSelector, notNowButton, primaryStationIv,
          rightSelector, selectStationTv);
    }
    // getResourceName gives the package:type/entry form of the last id tried, which is the one
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
