package com.calteto.syrifen_kernel.ui.views.otpview;

public interface OTPListener {

    /**
     * Called on every change of the entered code.
     */
    void onInteractionListener();

    /**
     * Called with the current code after every change; the code is complete when it has the
     * view's length.
     */
    void onOTPComplete(String otp);
}
