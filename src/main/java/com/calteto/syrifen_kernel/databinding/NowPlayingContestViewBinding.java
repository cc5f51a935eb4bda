/*
 * Wraps an inflated now_playing_contest_view tree so callers reach its eleven child views through
 * typed final fields instead of repeated lookups. Both inflate overloads end in bind, which is the
 * one place the views are looked up, and bind can also be called on a tree inflated elsewhere.
 * Every child is required: if any id is absent the binding is never built and a
 * NullPointerException names that id, so no field is null once an instance exists.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Holds the views of now_playing_contest_view: the contest card with its prize, the enter
 * button for contests without questions, and the answer lists for contests with questions.
 */
public final class NowPlayingContestViewBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed through getRoot; bind casts the given view to
   * FrameLayout, so a root of another type fails there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contestAnswersContainer;

  @NonNull
  public final TextView contestContactText;

  @NonNull
  public final ImageView contestExpand;

  @NonNull
  public final LinearLayout contestItemsAfterVote;

  @NonNull
  public final LinearLayout contestItemsPreVote;

  @NonNull
  public final TextView contestPrize;

  @NonNull
  public final TextView contestQuestion;

  @NonNull
  public final LinearLayout contestView;

  @NonNull
  public final Button enterContestButton;

  @NonNull
  public final TextView enterToWin;

  @NonNull
  public final TextView goodLuckText;

  /**
   * Private so instances come only from bind, after every lookup has returned a view; the
   * arguments are stored as given.
   */
  private NowPlayingContestViewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contestAnswersContainer, @NonNull TextView contestContactText,
      @NonNull ImageView contestExpand, @NonNull LinearLayout contestItemsAfterVote,
      @NonNull LinearLayout contestItemsPreVote, @NonNull TextView contestPrize,
      @NonNull TextView contestQuestion, @NonNull LinearLayout contestView,
      @NonNull Button enterContestButton, @NonNull TextView enterToWin,
      @NonNull TextView goodLuckText) {
    this.rootView = rootView;
    this.contestAnswersContainer = contestAnswersContainer;
    this.contestContactText = contestContactText;
    this.contestExpand = contestExpand;
    this.contestItemsAfterVote = contestItemsAfterVote;
    this.contestItemsPreVote = contestItemsPreVote;
    this.contestPrize = contestPrize;
    this.contestQuestion = contestQuestion;
    this.contestView = contestView;
    this.enterContestButton = enterContestButton;
    this.enterToWin = enterToWin;
    this.goodLuckText = goodLuckText;
  }

  /**
   * Returns the same FrameLayout that bind received, the view a caller adds to a hierarchy or sets
   * as content.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached.
   */
  @NonNull
  public static NowPlayingContestViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent but always with attach false, so the root takes layout params suited
   * to parent while adding it depends on the attachToParent flag alone; bind then runs on the new
   * root, after any add.
   */
  @NonNull
  public static NowPlayingContestViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.now_playing_contest_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks each id up among rootView's descendants in a fixed order, from contest_answers_container
   * to good_luck_text; the first one not found stops the search, so only that id is reported even
   * if several are absent.
   */
  @NonNull
  public static NowPlayingContestViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.contest_answers_container;
      LinearLayout contestAnswersContainer = ViewBindings.findChildViewById(rootView, id);
      if (contestAnswersContainer == null) {
        break missingId;
      }

      id = R.id.contest_contact_text;
      TextView contestContactText = ViewBindings.findChildViewById(rootView, id);
      if (contestContactText == null) {
        break missingId;
      }

      id = R.id.contest_expand;
      ImageView contestExpand = ViewBindings.findChildViewById(rootView, id);
      if (contestExpand == null) {
        break missingId;
      }

      id = R.id.contest_items_after_vote;
      LinearLayout contestItemsAfterVote = ViewBindings.findChildViewById(rootView, id);
      if (contestItemsAfterVote == null) {
        break missingId;
      }

      id = R.id.contest_items_pre_vote;
      LinearLayout contestItemsPreVote = ViewBindings.findChildViewById(rootView, id);
      if (contestItemsPreVote == null) {
        break missingId;
      }

      id = R.id.contest_prize;
      TextView contestPrize = ViewBindings.findChildViewById(rootView, id);
      if (contestPrize == null) {
        break missingId;
      }

      id = R.id.contest_question;
      TextView contestQuestion = ViewBindings.findChildViewById(rootView, id);
      if (contestQuestion == null) {
        break missingId;
      }

      id = R.id.contest_view;
      LinearLayout contestView = ViewBindings.findChildViewById(rootView, id);
      if (contestView == null) {
        break missingId;
      }

      id = R.id.enter_contest_button;
      Button enterContestButton = ViewBindings.findChildViewById(rootView, id);
      if (enterContestButton == null) {
        break missingId;
      }

      id = R.id.enter_to_win;
      TextView enterToWin = ViewBindings.findChildViewById(rootView, id);
      if (enterToWin == null) {
        break missingId;
      }

      id = R.id.good_luck_text;
      TextView goodLuckText = ViewBindings.findChildViewById(rootView, id);
      if (goodLuckText == null) {
        break missingId;
      }
      // Reached only when all eleven lookups found a view; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new NowPlayingContestViewBinding((FrameLayout) rootView, contestAnswersContainer,
          contestContactText, contestExpand, contestItemsAfterVote, contestItemsPreVote,
          contestPrize, contestQuestion, contestView, enterContestButton, enterToWin, goodLuckText);
    }
    // Turns the numeric id left by the failed lookup into its full resource name, so the message
    // reads for example "Missing required view with ID: <package>:id/contest_prize" when
    // contest_prize was the first to fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
