/*
 * Gives typed access to the six required children of the fragment_phone_verify layout and to its
 * RelativeLayout root. Both inflate methods build the view tree and end in bind, which can also
 * take a root inflated elsewhere. bind constructs the object only when every child is found, and
 * otherwise throws naming the first missing id.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.views.otpview.OTPTextView;

public final class FragmentPhoneVerifyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final OTPTextView otpView;

  @NonNull
  public final Button sendCodeAgainButton;

  @NonNull
  public final ImageView silhouette;

  @NonNull
  public final TextView verifyPhoneNumber;

  /**
   * Private, so bind is the only way to build one and no field can hold null.
   */
  private FragmentPhoneVerifyBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull Button nextButton,
      @NonNull OTPTextView otpView, @NonNull Button sendCodeAgainButton,
      @NonNull ImageView silhouette, @NonNull TextView verifyPhoneNumber) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.nextButton = nextButton;
    this.otpView = otpView;
    this.sendCodeAgainButton = sendCodeAgainButton;
    this.silhouette = silhouette;
    this.verifyPhoneNumber = verifyPhoneNumber;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call, and parent is used only for the root's layout
    // params. The manual addView below does the attaching, and it throws if attachToParent is true
    // while parent is null.
    View root = inflater.inflate(R.layout.fragment_phone_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneVerifyBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Lookups run in alphabetical order of the field names. If next_button and silhouette are both
    // missing, the break at next_button fires first, so only that id is reported.
    missingId: {
      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.otp_view;
      // A view found under otp_view must be an OTPTextView; a view of another class fails the
      // assignment with ClassCastException instead of taking the missing-id path.
      OTPTextView otpView = ViewBindings.findChildViewById(rootView, id);
      if (otpView == null) {
        break missingId;
      }

      id = R.id.send_code_again_button;
      Button sendCodeAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeAgainButton == null) {
        break missingId;
      }

      id = R.id.silhouette;
      ImageView silhouette = ViewBindings.findChildViewById(rootView, id);
      if (silhouette == null) {
        break missingId;
      }

      id = R.id.verify_phone_number;
      TextView verifyPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (verifyPhoneNumber == null) {
        break missingId;
      }

      // The cast requires the layout root itself to be a RelativeLayout, or bind throws even with
      // every child present.
      return new FragmentPhoneVerifyBinding((RelativeLayout) rootView, bottomLayout, nextButton,
          otpView, sendCodeAgainButton, silhouette, verifyPhoneNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
