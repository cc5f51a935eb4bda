/*
 * Drives entry of a temporary password (one-time code) sent to a phone number. getInstance stores
 * that number in the arguments, and onCreate reads it back before injection. The number is shown
 * in the prompt and passed to both UserTempPasswordPresenter calls: useCode on submit and
 * requestTempPassword on resend. The presenter calls back sendToHomeScreen on success or
 * onNewCodeSent after a resend, which restarts the 60-second lockout held in countDownTimer.
 * onDestroyView cancels that timer.
 */
package com.calteto.syrifen_kernel.ui.fragments.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.FragmentUseTempPasswordBinding;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.syrifen_kernel.ui.presenters.UserTempPasswordPresenter;
import com.calteto.syrifen_kernel.ui.views.UserTempPasswordView;
import com.calteto.syrifen_kernel.ui.views.otpview.OTPListener;
import com.calteto.syrifen_kernel.ui.views.otpview.OTPTextView;
import com.calteto.syrifen_kernel.utils.Utils;

import java.util.List;

import javax.inject.Inject;

public class UserTempPasswordFragment extends BaseFragmentTwo<UserTempPasswordPresenter, FragmentUseTempPasswordBinding> implements UserTempPasswordView {
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * Unread anywhere in this class; the code is typed into the OTP view instead.
     */
    List<EditText> digits;
    private CountDownTimer countDownTimer;
    /**
     * Comes from the PHONE_NUMBER argument. It stays null when the fragment was built without
     * getInstance and no arguments were set.
     */
    private String phone;
    private static final String PHONE_NUMBER = "PHONE_NUMBER";

    public UserTempPasswordFragment() {
    }

    /**
     * Builds the fragment with the number in its arguments, so the value is kept if the system
     * recreates the fragment.
     */
    public static UserTempPasswordFragment getInstance(String phone) {
        UserTempPasswordFragment tempPasswordFragment = new UserTempPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER, phone);
        tempPasswordFragment.setArguments(bundle);
        return tempPasswordFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setArguments was called before attach, so the arguments can already be read here, ahead
        // of super.onCreate.
        handleArgs();
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE keeps the buttons above the keyboard. The flags are set on the activity
        // window, so they stay in effect for the host activity.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // mGlobalAppToggle is only set once this runs; sendToHomeScreen depends on it.
        DaggerCore.getComponent().inject(UserTempPasswordFragment.this);
    }

    private void handleArgs() {
        if (getArguments() != null) {
            phone = getArguments().getString(PHONE_NUMBER);
        }
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        // The resend button starts locked for 60 seconds as soon as the view binds.
        initSendNewCodeButton();
        Utils.showKeyboard(binding.getRoot());
        // "%s %s" puts a space between the prompt and the number, and the number is shown as
        // passed in, without prettifying.
        binding.verifyPhoneNumber.setText(String.format("%s %s", getString(R.string.please_enter_the_code), phone));
        binding.submitButton.setOnClickListener(view -> nextButtonClick());
        binding.sendCodeAgainButton.setOnClickListener(view -> sendCodeAgainClick());
        binding.otpView.requestFocusOTP();
        initOtpView();
    }

    private void initOtpView() {
        binding.otpView.setOtpListener(new OTPListener() {
            @Override
            public void onInteractionListener() {

            }

            @Override
            public void onOTPComplete(String otp) {
                // Only a code of exactly OTP_LENGTH characters reveals the submit button; any
                // other length brings the resend button back.
                if (otp.length() == OTPTextView.OTP_LENGTH) {
                    binding.sendCodeAgainButton.setVisibility(View.GONE);
                    binding.submitButton.setVisibility(View.VISIBLE);
                } else {
                    binding.sendCodeAgainButton.setVisibility(View.VISIBLE);
                    binding.submitButton.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initSendNewCodeButton() {
        binding.sendCodeAgainButton.setEnabled(false);
        binding.sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fx_disable_gray));
        binding.sendCodeAgainButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.fx_light_gray));
        // 60000 ms in 1000 ms ticks. The label is "0:" plus whole seconds, so 15900 ms left reads
        // "0:15". Resending builds a new timer here and replaces the stored one.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                binding.sendCodeAgainButton.setText(String.format(getString(R.string.send_code_again), "0:" + millisUntilFinished / 1000));
            }

            // On finish the button is re-enabled and turns blue, but the text colour set at the
            // start stays.
            public void onFinish() {
                binding.sendCodeAgainButton.setEnabled(true);
                binding.sendCodeAgainButton.setText(getString(R.string.send_code_again_no_timer));
                binding.sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fx_havelock_blue));
            }
        }.start();
    }

    public void nextButtonClick() {
        if (binding.otpView.getOtp() != null) {
            // The whole condition is true whenever the length is not OTP_LENGTH, which covers an
            // empty string. A null code skips both branches, so nothing is sent.
            if (binding.otpView.getOtp() == null || binding.otpView.getOtp().isEmpty() || binding.otpView.getOtp().length() < OTPTextView.OTP_LENGTH || binding.otpView.getOtp().length() != OTPTextView.OTP_LENGTH) {
                binding.otpView.showError();
                binding.otpView.getOtpEditText().setError("Please enter Valid Otp");
            } else {
                // Sends the number together with the typed code; the presenter answers through
                // sendToHomeScreen.
                getPresenter().useCode(requireContext(), phone, binding.otpView.getOtp());
            }

        }
    }

    public void sendCodeAgainClick() {
        // Uses the same number as the prompt. The presenter answers with onNewCodeSent, which
        // restarts the lockout.
        getPresenter().requestTempPassword(requireContext(), phone);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so they do not touch a binding that no longer exists.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected UserTempPasswordPresenter createPresenter() {
        return UserTempPasswordPresenter.getInstance();
    }

    @Override
    public FragmentUseTempPasswordBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentUseTempPasswordBinding.inflate(inflater, container, false);
    }

    @Override
    public void sendToHomeScreen(String csrfToken) {
        // When the preference flag reports a chat fragment, home navigation and the OK result are
        // both skipped. The activity still closes in either case.
        if (!PreferencesManager.isChatFragment(requireContext())) {
            NavigationManager.getInstance().sendToHomeScreen(requireContext(), mGlobalAppToggle.isSingleStation());
            requireActivity().setResult(Activity.RESULT_OK);
        }
        // Runs on every success path, before the activity finishes.
        Utils.setSocketAndOtherApiCallNull();
        requireActivity().finish();
    }

    @Override
    public void onNewCodeSent() {
        initSendNewCodeButton();
    }

    @Override
    public int getTitle() {
        return 0;
    }

}
