/*
 * Gives typed access to the five required children of the fragment_use_temp_password layout and to
 * its FrameLayout root. Inflating through either inflate method ends in bind, which checks each
 * child in turn. It constructs the binding only when all of them are present, and otherwise throws
 * with the name of the first missing id.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.views.otpview.OTPTextView;

public final class FragmentUseTempPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final OTPTextView otpView;

  @NonNull
  public final Button sendCodeAgainButton;

  @NonNull
  public final ImageView silhouette;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView verifyPhoneNumber;

  /**
   * Private; only bind calls it, after every lookup has returned a non-null view.
   */
  private FragmentUseTempPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull OTPTextView otpView, @NonNull Button sendCodeAgainButton,
      @NonNull ImageView silhouette, @NonNull Button submitButton,
      @NonNull TextView verifyPhoneNumber) {
    this.rootView = rootView;
    this.otpView = otpView;
    this.sendCodeAgainButton = sendCodeAgainButton;
    this.silhouette = silhouette;
    this.submitButton = submitButton;
    this.verifyPhoneNumber = verifyPhoneNumber;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUseTempPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUseTempPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is left to the addView below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_use_temp_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUseTempPasswordBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The order otp_view, send_code_again_button, silhouette, submit_button, verify_phone_number
      // decides which id is reported when several are absent: the first one in this list.
      id = R.id.otp_view;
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

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.verify_phone_number;
      TextView verifyPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (verifyPhoneNumber == null) {
        break missingId;
      }

      // Requires the root to be a FrameLayout; a different root class throws ClassCastException
      // here even after all lookups succeed.
      return new FragmentUseTempPasswordBinding((FrameLayout) rootView, otpView, sendCodeAgainButton,
          silhouette, submitButton, verifyPhoneNumber);
    }
    // getResourceName turns the int id into its readable resource name, so the message names the
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
