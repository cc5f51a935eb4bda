/*
 * Wraps an inflated now_playing_poll_view tree and exposes its six required children as final
 * fields. Both inflate overloads create the tree and hand its root to bind, which looks each child
 * up by id; a complete set yields the binding, and the first absent id raises a
 * NullPointerException naming it, so no field is ever null on a built instance.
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
 * Holds the views of now_playing_poll_view: the poll card (tagged "arrow_up" while folded),
 * its question, expand arrow and the answer lists before and after voting.
 */
public final class NowPlayingPollViewBinding implements ViewBinding {
  /**
   * The FrameLayout at the top of the layout, returned by getRoot; bind's cast makes any other
   * root type fail with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout answersContainer;

  @NonNull
  public final ImageView pollExpand;

  @NonNull
  public final LinearLayout pollItemsAfterVote;

  @NonNull
  public final LinearLayout pollItemsPreVote;

  @NonNull
  public final TextView pollQuestion;

  @NonNull
  public final LinearLayout pollView;

  /**
   * Reached only from bind once answers_container through poll_view have all been found.
   */
  private NowPlayingPollViewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout answersContainer, @NonNull ImageView pollExpand,
      @NonNull LinearLayout pollItemsAfterVote, @NonNull LinearLayout pollItemsPreVote,
      @NonNull TextView pollQuestion, @NonNull LinearLayout pollView) {
    this.rootView = rootView;
    this.answersContainer = answersContainer;
    this.pollExpand = pollExpand;
    this.pollItemsAfterVote = pollItemsAfterVote;
    this.pollItemsPreVote = pollItemsPreVote;
    this.pollQuestion = pollQuestion;
    this.pollView = pollView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root receives no container layout params and stays unattached.
   */
  @NonNull
  public static NowPlayingPollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses parent only for layout params; the explicit addView follows when attachToParent
   * is true, and bind then finds the children on that same root.
   */
  @NonNull
  public static NowPlayingPollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.now_playing_poll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run answers_container, poll_expand, poll_items_after_vote, poll_items_pre_vote,
   * poll_question, poll_view; with both poll_expand and poll_view missing, only poll_expand is
   * reported because the search stops at the first gap.
   */
  @NonNull
  public static NowPlayingPollViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.answers_container;
      LinearLayout answersContainer = ViewBindings.findChildViewById(rootView, id);
      if (answersContainer == null) {
        break missingId;
      }

      id = R.id.poll_expand;
      ImageView pollExpand = ViewBindings.findChildViewById(rootView, id);
      if (pollExpand == null) {
        break missingId;
      }

      id = R.id.poll_items_after_vote;
      LinearLayout pollItemsAfterVote = ViewBindings.findChildViewById(rootView, id);
      if (pollItemsAfterVote == null) {
        break missingId;
      }

      id = R.id.poll_items_pre_vote;
      LinearLayout pollItemsPreVote = ViewBindings.findChildViewById(rootView, id);
      if (pollItemsPreVote == null) {
        break missingId;
      }

      id = R.id.poll_question;
      TextView pollQuestion = ViewBindings.findChildViewById(rootView, id);
      if (pollQuestion == null) {
        break missingId;
      }

      id = R.id.poll_view;
      LinearLayout pollView = ViewBindings.findChildViewById(rootView, id);
      if (pollView == null) {
        break missingId;
      }
      return new NowPlayingPollViewBinding((FrameLayout) rootView, answersContainer, pollExpand,
          pollItemsAfterVote, pollItemsPreVote, pollQuestion, pollView);
    }
    // id still holds the failed lookup, so its resource name, such as
    // "<package>:id/poll_question", completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
