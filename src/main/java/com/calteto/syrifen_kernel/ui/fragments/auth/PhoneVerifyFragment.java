/*
 * Drives the phone-number verification step of registration. The number to show comes from the
 * registration request held by RealmManager, and the "META_ID" argument is what a resend uses. The
 * user types a one-time code into the OTP view, which is checked for length and then handed to
 * VerifyPhonePresenter. The presenter calls back sendToHomeScreen once the code is accepted, or
 * onNewCodeSent after a resend, which restarts the 60-second resend lockout. countDownTimer is
 * shared by the lockout setup and onDestroyView, which cancels it.
 */
package com.calteto.syrifen_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.FragmentPhoneVerifyBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.syrifen_kernel.ui.presenters.VerifyPhonePresenter;
import com.calteto.syrifen_kernel.ui.views.VerifyPhoneView;
import com.calteto.syrifen_kernel.ui.views.otpview.OTPListener;
import com.calteto.syrifen_kernel.ui.views.otpview.OTPTextView;
import com.calteto.syrifen_kernel.utils.Utils;

import javax.inject.Inject;

public class PhoneVerifyFragment extends BaseFragmentTwo<VerifyPhonePresenter, FragmentPhoneVerifyBinding> implements VerifyPhoneView {

    /**
     * Filled by the Dagger injection in onCreate and read only in sendToHomeScreen, where its
     * single-station flag goes to navigation.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    String prettyPhone;
    /**
     * Stays null when the fragment has no arguments, and is passed to regenerateTempPassword as it
     * is.
     */
    String metaId;
    private CountDownTimer countDownTimer;

    public PhoneVerifyFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before any presenter callback can reach sendToHomeScreen
        // and read mGlobalAppToggle.
        DaggerCore.getComponent().inject(PhoneVerifyFragment.this);

    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        // Runs first so metaId is set before the resend button gets its click listener.
        handleArguments();
        // ADJUST_RESIZE shrinks the layout while the keyboard is open so the buttons stay
        // reachable, and STATE_HIDDEN keeps the keyboard closed when the screen opens.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The number comes from the stored registration request rather than from the arguments, so
        // that request must already be saved when this view binds.
        String phone = RealmManager.realmManager().getRequestUserRegistration().getData().getPhone();

        prettyPhone = Utils.getPrettyPhone(phone);
        binding.verifyPhoneNumber.setText(getString(R.string.please_enter_the_code) + prettyPhone);

        // The lockout starts as soon as the view binds, so a fresh code cannot be requested during
        // the first 60 seconds.
        initSendNewCodeButton();
        initOtpView();
        binding.otpView.requestFocusOTP();

        binding.nextButton.setOnClickListener(view -> nextButtonClick());

        binding.sendCodeAgainButton.setOnClickListener(view -> sendCodeAgainClick());
    }

    private void handleArguments() {
        if (getArguments() != null) {
            metaId = getArguments().getString("META_ID");
        }
    }


    public void sendCodeAgainClick() {
        // When the presenter reports success through onNewCodeSent, the lockout starts again.
        getPresenter().regenerateTempPassword(requireContext(), metaId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without the cancel, onTick and onFinish would keep writing to the binding after the view
        // is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected VerifyPhonePresenter createPresenter() {
        return VerifyPhonePresenter.getInstance();
    }

    @Override
    public FragmentPhoneVerifyBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentPhoneVerifyBinding.inflate(inflater, container, false);
    }

    @Override
    public void sendToHomeScreen(String csrfToken) {
        NavigationManager.getInstance().sendToHomeScreen(requireActivity(), csrfToken, mGlobalAppToggle.isSingleStation());
    }

    @Override
    public void onNewCodeSent() {
        initSendNewCodeButton();
    }

    public void nextButtonClick() {
        // A null code does nothing. The inner test comes down to length differing from OTP_LENGTH,
        // so a code one digit short marks the field with an error and is never sent.
        if (binding.otpView.getOtp() != null) {
            if (binding.otpView.getOtp() == null || binding.otpView.getOtp().isEmpty() || binding.otpView.getOtp().length() < OTPTextView.OTP_LENGTH || binding.otpView.getOtp().length() != OTPTextView.OTP_LENGTH) {
                binding.otpView.showError();
                binding.otpView.getOtpEditText().setError("Please enter Valid Otp");
            } else {
                getPresenter().submitVerifyNumber(requireContext(), binding.otpView.getOtp());
            }
        }
    }

    private void initOtpView() {
        binding.otpView.requestFocusOTP();
        binding.otpView.setOtpListener(new OTPListener() {
            @Override
            public void onInteractionListener() {

            }

            @Override
            public void onOTPComplete(String otp) {
                // The next button and the resend button swap places, and next is shown only when
                // the code has exactly OTP_LENGTH characters.
                if (otp.length() == OTPTextView.OTP_LENGTH) {
                    binding.sendCodeAgainButton.setVisibility(View.GONE);
                    binding.nextButton.setVisibility(View.VISIBLE);
                } else {
                    binding.sendCodeAgainButton.setVisibility(View.VISIBLE);
                    binding.nextButton.setVisibility(View.GONE);
                }
            }
        });
    }


    private void initSendNewCodeButton() {
        binding.sendCodeAgainButton.setEnabled(false);
        // Grey colours signal the disabled state until onFinish turns the button blue again.
        binding.sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fx_disable_gray));
        binding.sendCodeAgainButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.fx_light_gray));
        // Counts 60000 ms in 1000 ms steps. The label shows "0:" plus whole seconds left by
        // integer division, so 42500 ms left gives "0:42". Each call builds a new timer and stores
        // it in countDownTimer.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                binding.sendCodeAgainButton.setText(String.format(getString(R.string.send_code_again), "0:" + millisUntilFinished / 1000));
            }

            public void onFinish() {
                // Only the background changes back here; the light-grey text colour set at the
                // start stays.
                binding.sendCodeAgainButton.setEnabled(true);
                binding.sendCodeAgainButton.setText(getString(R.string.send_code_again_no_timer));
                binding.sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fx_havelock_blue));
            }
        }.start();
    }

    @Override
    public int getTitle() {
        return 0;
    }

}
