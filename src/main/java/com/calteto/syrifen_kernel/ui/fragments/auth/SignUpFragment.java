/*
 * Takes the phone number on the first sign-up screen. It saves a RequestUserRegistration holding
 * the number through RealmManager, then asks VerifyPhonePresenter to regenerate the temporary
 * password. When the presenter reports the code was sent, PhoneVerifyFragment opens through
 * AuthActivity with the number as its argument. The registration is saved before the request goes
 * out, so it is already stored whatever the request's result.
 */
package com.calteto.syrifen_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.FragmentPhoneEntryBinding;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.rest.requests.RequestUserRegistration;
import com.calteto.syrifen_kernel.rest.requests.RequestUserRegistrationData;
import com.calteto.syrifen_kernel.ui.activities.AuthActivity;
import com.calteto.syrifen_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.syrifen_kernel.ui.presenters.VerifyPhonePresenter;
import com.calteto.syrifen_kernel.ui.views.VerifyPhoneView;
import com.calteto.syrifen_kernel.utils.Utils;

/**
 * Sign up, first step: stores the registration request with the phone number, asks the server
 * for the activation code, then shows PhoneVerifyFragment.
 */
public class SignUpFragment extends BaseFragmentTwo<VerifyPhonePresenter, FragmentPhoneEntryBinding> implements VerifyPhoneView {
    // The argument PhoneVerifyFragment reads as the uid of a new code.
    private static final String META_ID = "META_ID";
    /**
     * The digits from the last tap; onNewCodeSent passes them on.
     */
    private String phone;

    public SignUpFragment() {
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.sendCodeButton.setOnClickListener(view -> sendCodeClick());
    }

    private void sendCodeClick() {
        phone = Utils.onlyDigits(binding.phoneInput.getText().toString());
        // A field with no digits leaves an empty number, which shows the error and neither saves
        // nor sends anything.
        if (phone.isEmpty()) {
            binding.phoneInput.setError(getString(R.string.auth_phone_error));
            return;
        }
        // Only the phone is set; the registration's other fields stay unset at this step.
        RequestUserRegistrationData data = new RequestUserRegistrationData();
        data.setPhone(phone);
        RequestUserRegistration registration = new RequestUserRegistration();
        registration.setData(data);
        // Saved before regenerateTempPassword is called, so the record exists even when the
        // request fails.
        RealmManager.realmManager().saveRequestUserRegistration(registration);
        getPresenter().regenerateTempPassword(requireContext(), phone);
    }

    @Override
    public void onNewCodeSent() {
        // Built with the plain constructor and a bundle; the host must be AuthActivity for the
        // cast that follows.
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        Bundle bundle = new Bundle();
        // The uid PhoneVerifyFragment receives is therefore this phone number.
        bundle.putString(META_ID, phone);
        fragment.setArguments(bundle);
        ((AuthActivity) requireActivity()).showCodeScreen(fragment);
    }

    @Override
    public void sendToHomeScreen(String csrfToken) {
        // Not reached: this step only requests the code; PhoneVerifyFragment activates.
    }

    @Override
    protected VerifyPhonePresenter createPresenter() {
        // The presenter comes from getInstance instead of being constructed here.
        return VerifyPhonePresenter.getInstance();
    }

    @Override
    public FragmentPhoneEntryBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentPhoneEntryBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return R.string.auth_sign_up;
    }
}
