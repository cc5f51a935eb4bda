/*
 * Hosts sign-in and sign-up in a single container. The launching intent chooses the mode, and the
 * mode sets both the title and the first fragment shown. showCodeScreen then replaces that
 * fragment with the code step and records the change on the back stack, so Back returns to the
 * phone step.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.fragments.auth.SignInFragment;
import com.calteto.syrifen_kernel.ui.fragments.auth.SignUpFragment;

/**
 * Sign in and sign up: the phone step, then the code screen on the back stack.
 */
public class AuthActivity extends BaseActivityTwo {
    /**
     * These are the extras read in onCreate. An intent built by getSignInIntent has no
     * EXTRA_SIGN_UP, so it defaults to sign-in.
     */
    public static final String EXTRA_SIGN_UP = "sign_up";
    public static final String EXTRA_PHONE = "phone";

    public static Intent getSignInIntent(Context context, String phone) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        return intent;
    }

    public static Intent getSignUpIntent(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(EXTRA_SIGN_UP, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        boolean signUp = getIntent().getBooleanExtra(EXTRA_SIGN_UP, false);
        setTitle(signUp ? R.string.auth_sign_up : R.string.auth_sign_in);
        // The first fragment is added only on a fresh start. After recreation the fragment manager
        // restores the current fragment and its back stack, so adding another would create a
        // duplicate.
        if (savedInstanceState == null) {
            // The phone extra is null when the intent did not come from getSignInIntent; it is
            // handed to SignInFragment unchanged.
            Fragment first = signUp ? new SignUpFragment() : SignInFragment.getInstance(getIntent().getStringExtra(EXTRA_PHONE));
            getSupportFragmentManager().beginTransaction().replace(R.id.auth_container, first).commit();
        }
    }

    /**
     * Replaces whatever fills auth_container and records the transaction, so Back pops to the
     * previous step.
     */
    public void showCodeScreen(Fragment fragment) {
        // The answer may arrive after the state is saved; the step is then dropped, not crashed on.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.auth_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
