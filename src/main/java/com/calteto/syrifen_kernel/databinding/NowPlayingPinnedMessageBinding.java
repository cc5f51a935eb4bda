/*
 * Wraps an inflated now_playing_pinned_message tree and gives typed access to its five required
 * children. inflate builds the tree and passes its root to bind; bind finds each child by id and
 * either returns a complete binding or throws a NullPointerException naming the first id it could
 * not find.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;

/**
 * Holds the views of now_playing_pinned_message: the pinned DJ message card with the
 * author's badge, name, text and its close button.
 */
public final class NowPlayingPinnedMessageBinding implements ViewBinding {
  /**
   * Top view of the layout; bind requires it to be a FrameLayout and getRoot returns it unchanged.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView fixedChatImage;

  @NonNull
  public final TextView fixedChatMessage;

  @NonNull
  public final TextView fixedChatName;

  @NonNull
  public final LinearLayout fixedItemLayoutTwo;

  /**
   * Only bind calls this, after all five views were found.
   */
  private NowPlayingPinnedMessageBinding(@NonNull FrameLayout rootView, @NonNull ImageView close,
      @NonNull ImageView fixedChatImage, @NonNull TextView fixedChatMessage,
      @NonNull TextView fixedChatName, @NonNull LinearLayout fixedItemLayoutTwo) {
    this.rootView = rootView;
    this.close = close;
    this.fixedChatImage = fixedChatImage;
    this.fixedChatMessage = fixedChatMessage;
    this.fixedChatName = fixedChatName;
    this.fixedItemLayoutTwo = fixedItemLayoutTwo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NowPlayingPinnedMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated against parent with attach false, so it gets layout params from parent;
   * it is added to parent only when attachToParent is true, before bind runs.
   */
  @NonNull
  public static NowPlayingPinnedMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.now_playing_pinned_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order close, fixed_chat_image, fixed_chat_message, fixed_chat_name,
   * fixed_item_layout_two; when one is absent the later ones are skipped and its id is the one
   * reported.
   */
  @NonNull
  public static NowPlayingPinnedMessageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fixed_chat_image;
      ImageView fixedChatImage = ViewBindings.findChildViewById(rootView, id);
      if (fixedChatImage == null) {
        break missingId;
      }

      id = R.id.fixed_chat_message;
      TextView fixedChatMessage = ViewBindings.findChildViewById(rootView, id);
      if (fixedChatMessage == null) {
        break missingId;
      }

      id = R.id.fixed_chat_name;
      TextView fixedChatName = ViewBindings.findChildViewById(rootView, id);
      if (fixedChatName == null) {
        break missingId;
      }

      id = R.id.fixed_item_layout_two;
      LinearLayout fixedItemLayoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (fixedItemLayoutTwo == null) {
        break missingId;
      }
      return new NowPlayingPinnedMessageBinding((FrameLayout) rootView, close, fixedChatImage,
          fixedChatMessage, fixedChatName, fixedItemLayoutTwo);
    }
    // getResourceName gives the package-qualified name of the failing id, such as
    // "<package>:id/fixed_chat_name", which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
