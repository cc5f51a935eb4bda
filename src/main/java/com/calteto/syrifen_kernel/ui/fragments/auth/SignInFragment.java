/*
 * Takes the phone number on the first sign-in screen and asks the UserTempPasswordPresenter for a
 * temporary password. BaseFragmentTwo supplies the binding and presenter through createViewBinding
 * and createPresenter, then calls onBindViews, which fills in the number from the arguments and
 * wires the button. When the presenter calls onNewCodeSent, the number is handed to
 * UserTempPasswordFragment through AuthActivity.
 */
package com.calteto.syrifen_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.FragmentPhoneEntryBinding;
import com.calteto.syrifen_kernel.ui.activities.AuthActivity;
import com.calteto.syrifen_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.syrifen_kernel.ui.presenters.UserTempPasswordPresenter;
import com.calteto.syrifen_kernel.ui.views.UserTempPasswordView;
import com.calteto.syrifen_kernel.utils.Utils;

/**
 * Sign in, first step: takes the phone number and requests the temporary password, then shows
 * UserTempPasswordFragment for it.
 */
public class SignInFragment extends BaseFragmentTwo<UserTempPasswordPresenter, FragmentPhoneEntryBinding> implements UserTempPasswordView {
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * Set on each send tap and read in onNewCodeSent, so the presenter's callback must follow a
     * sendCodeClick.
     */
    private String phone;

    public SignInFragment() {
    }

    public static SignInFragment getInstance(String phone) {
        SignInFragment fragment = new SignInFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER, phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        // Callers pass the string "null" when they have no number.
        String given = getArguments() != null ? getArguments().getString(PHONE_NUMBER) : null;
        if (given != null && !"null".equals(given)) {
            binding.phoneInput.setText(given);
        }
        binding.sendCodeButton.setOnClickListener(view -> sendCodeClick());
    }

    private void sendCodeClick() {
        // Digits only, so the login uses the same number the password was requested for.
        phone = Utils.onlyDigits(binding.phoneInput.getText().toString());
        // A field with no digits leaves an empty number, which shows the error and sends nothing.
        if (phone.isEmpty()) {
            binding.phoneInput.setError(getString(R.string.auth_phone_error));
            return;
        }
        // The next screen is not opened here; it opens only when the presenter calls
        // onNewCodeSent.
        getPresenter().requestTempPassword(requireContext(), phone);
    }

    @Override
    public void onNewCodeSent() {
        ((AuthActivity) requireActivity()).showCodeScreen(UserTempPasswordFragment.getInstance(phone));
    }

    @Override
    public void sendToHomeScreen(String csrfToken) {
        // Not reached: this step only requests the password; UserTempPasswordFragment logs in.
    }

    @Override
    protected UserTempPasswordPresenter createPresenter() {
        // The presenter comes from getInstance instead of being constructed here.
        return UserTempPasswordPresenter.getInstance();
    }

    @Override
    public FragmentPhoneEntryBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentPhoneEntryBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return R.string.auth_sign_in;
    }
}
