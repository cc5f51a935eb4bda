/*
 * End-to-end Robolectric tests that drive the real activities against stub servers, which AppRun
 * starts once per class. Each test begins with an empty store and empty preferences, launches
 * LoadingActivity, follows it to MainActivity, and then uses the navigation drawer to reach
 * AuthActivity. The helper steps hand intents from one activity to the next by hand, because
 * Robolectric only records started intents. Server-side effects are checked through run.api: the
 * codes it issued, the requests it logged, and which session tokens still map to a user.
 */
package com.calteto.syrifen_kernel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.stub.StubApiServer;
import com.calteto.syrifen_kernel.ui.activities.AuthActivity;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.fragments.auth.PhoneVerifyFragment;
import com.calteto.syrifen_kernel.ui.fragments.auth.UserTempPasswordFragment;
import com.calteto.syrifen_kernel.ui.views.otpview.OTPTextView;
import com.syrifen.syrifen.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
/** Sign up, sign in and logout, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * KNOWN_PHONE signs in as an existing user. NEW_PHONE is free for sign-up and is shown as "+1
     * (555) 000-2222".
     */
    private static final String KNOWN_PHONE = "15550001111";
    private static final String NEW_PHONE = "15550002222";
    /**
     * Shared by all tests: started before the first test and stopped after the last.
     */
    private static AppRun run;

    private ActivityController<MainActivity> home;

    @BeforeClass
    public static void startServers() throws Exception {
        run = AppRun.startServers();
    }

    @AfterClass
    public static void stopServers() {
        run.stop();
    }

    @Before
    public void startApp() {
        // Notifications allowed before, so home asks for no permission.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppRun.clearStore();
        run.api.advanceClock(StubApiServer.CODE_COOLDOWN_MS); // codes asked for by earlier tests may be sent again
        // commit is used instead of apply, so the cleared preferences are written before
        // LoadingActivity reads them.
        PreferencesManager.getSharedPreferences(ApplicationProvider.getApplicationContext()).edit().clear().commit();
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // LoadingActivity only requests MainActivity. The test takes that intent and builds
        // MainActivity itself after tearing the loading screen down, so only one activity is live.
        Intent next = AppRun.nextStarted(MainActivity.class);
        loading.pause().stop().destroy();
        home = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppRun.idle();
    }

    @Test
    public void signUpWithTheRightCodeActivatesAndOpensHomeWithTheName() {
        AuthActivity auth = openAuth(drawer(R.id.sign_up));
        PhoneVerifyFragment verify = sendPhone(auth, NEW_PHONE, PhoneVerifyFragment.class);
        // 15550002222 drops its leading 1 to leave ten digits and is shown as "+1 (555) 000-2222".
        assertTrue(AppRun.screenTexts(verify.requireView()).contains("sent to +1 (555) 000-2222"));

        // The stub records each code it sends, so the test types the real code without any SMS.
        typeCode(verify.requireView(), run.api.lastCode(NEW_PHONE));
        verify.requireView().findViewById(R.id.next_button).performClick();

        // Activation returns to MainActivity. The user and token are checked in the store and
        // against the stub before the home screen resumes.
        Intent back = AppRun.nextStarted(MainActivity.class);
        ApiResponseActivateData user = RealmManager.realmManager().getUser();
        assertEquals("listener2222", user.getAttributes().getUsername());
        String jwt = RealmManager.realmManager().getUserMeta().getJwt();
        assertEquals("listener2222", run.api.usernameFor(jwt));

        returnHome(back);
        assertEquals(View.VISIBLE, drawer(R.id.user_name).getVisibility());
        // The display name differs from the username; the drawer shows the display name and hides
        // the sign-in entry.
        assertEquals("Listener 2222", ((TextView) drawer(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, drawer(R.id.sign_in_signup_menu_item).getVisibility());
    }

    @Test
    public void shortCodeIsRefusedAndResendWaitsSixtySeconds() {
        PhoneVerifyFragment verify = sendPhone(openAuth(drawer(R.id.sign_up)), NEW_PHONE, PhoneVerifyFragment.class);
        View root = verify.requireView();
        View next = root.findViewById(R.id.next_button);
        TextView resend = root.findViewById(R.id.send_code_again_button);
        String first = run.api.lastCode(NEW_PHONE);

        // The request count is taken before typing, to show that a short code sends no activation.
        int activations = count("POST /users/activate");
        typeCode(root, first.substring(0, 4));
        // Four digits keep Next hidden. Calling nextButtonClick directly checks that the handler
        // refuses the code too, by setting an error on the OTP field.
        assertEquals(View.GONE, next.getVisibility());
        verify.nextButtonClick();
        OTPTextView otp = root.findViewById(R.id.otp_view);
        assertNotNull(otp.getOtpEditText().getError());
        AppRun.idle();
        assertEquals(activations, count("POST /users/activate"));

        // Resend stays disabled for 60 s after a code is sent: still off at 59 s on the main
        // looper's fake clock, and on by 60.5 s.
        assertFalse(resend.isEnabled());
        idleFor(59_000);
        assertFalse(resend.isEnabled());
        idleFor(1_500);
        assertTrue(resend.isEnabled());

        // The stub keeps its own cooldown clock, which is advanced separately so it accepts the
        // resend.
        run.api.advanceClock(60_000);
        resend.performClick();
        // Resend turns disabled again once a new code goes out, and that new code differs from the
        // first.
        AppRun.waitFor(() -> !resend.isEnabled());
        assertNotEquals(first, run.api.lastCode(NEW_PHONE));
    }

    @Test
    public void signInWithTheTemporaryPasswordLogsIn() {
        String jwt = signIn();
        assertEquals("alice", run.api.usernameFor(jwt));
        assertEquals("Alice Walker", ((TextView) drawer(R.id.user_name)).getText().toString());
    }

    @Test
    public void unknownNumberWrongCodeAndTooManyRequestsShowTheirPopups() {
        AuthActivity auth = openAuth(drawer(R.id.sign_in));
        ((TextView) auth.findViewById(R.id.phone_input)).setText("15559990000");
        auth.findViewById(R.id.send_code_button).performClick();
        // Signing in with an unknown number stops at a popup before any code screen appears.
        assertEquals("There is no account with this number. Please sign up first.", dialogMessage());

        UserTempPasswordFragment code = sendPhone(auth, KNOWN_PHONE, UserTempPasswordFragment.class);
        String right = run.api.lastCode(KNOWN_PHONE);
        // Picks a code that is certain to differ from the issued one.
        typeCode(code.requireView(), right.equals("000000") ? "111111" : "000000");
        code.requireView().findViewById(R.id.submit_button).performClick();
        assertEquals("The password is wrong or has expired.", dialogMessage());
        assertNull(RealmManager.realmManager().getUser());

        // Back on the phone screen, asking again for the same number within the stub's cooldown
        // gets the too-many-requests popup.
        auth.getSupportFragmentManager().popBackStackImmediate();
        auth.findViewById(R.id.send_code_button).performClick();
        assertEquals(auth.getString(R.string.cloudflare_error_message), dialogMessage());
    }

    @Test
    public void logoutAsksThenClearsTheUserAndEndsTheSession() {
        String jwt = signIn();
        drawer(R.id.logout_menu_item).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.get().getString(R.string.logout_message), shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation keeps the session; only the positive button logs out.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertFalse(confirm.isShowing());
        assertTrue(RealmManager.realmManager().isUserLoggedIn());

        drawer(R.id.logout_menu_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertNull(RealmManager.realmManager().getUser());
        assertEquals(View.VISIBLE, drawer(R.id.sign_in_signup_menu_item).getVisibility());
        assertEquals(View.GONE, drawer(R.id.user_name).getVisibility());
        // Logout on the server can finish after the UI has updated, so the test polls until the
        // stub forgets the token.
        AppRun.waitFor(() -> run.api.usernameFor(jwt) == null);
    }

    // ---- steps ----

    private View drawer(int id) {
        // Finds any view of the home activity by id, drawer items included.
        return home.get().findViewById(id);
    }

    private AuthActivity openAuth(View drawerItem) {
        drawerItem.performClick();
        Intent intent = AppRun.nextStarted(AuthActivity.class);
        // Home is paused and stopped, as if it had gone behind the auth screen, so returnHome can
        // restart it.
        home.pause().stop();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        AppRun.idle();
        return auth;
    }

    private <F extends Fragment> F sendPhone(AuthActivity auth, String phone, Class<F> codeScreen) {
        ((TextView) auth.findViewById(R.id.phone_input)).setText(phone);
        auth.findViewById(R.id.send_code_button).performClick();
        // Polls until the fragment in auth_container is the expected code screen and has a view,
        // because the phone request is answered asynchronously.
        return AppRun.waitFor(() -> {
            Fragment shown = auth.getSupportFragmentManager().findFragmentById(R.id.auth_container);
            return codeScreen.isInstance(shown) && shown.getView() != null ? codeScreen.cast(shown) : null;
        });
    }

    /**
     * Puts the whole code into the OTP view's inner EditText with a single setText.
     */
    private void typeCode(View screen, String code) {
        ((OTPTextView) screen.findViewById(R.id.otp_view)).getOtpEditText().setText(code);
    }

    /** Signs the known user in from the drawer; returns the session token. */
    private String signIn() {
        AuthActivity auth = openAuth(drawer(R.id.sign_in));
        UserTempPasswordFragment code = sendPhone(auth, KNOWN_PHONE, UserTempPasswordFragment.class);
        typeCode(code.requireView(), run.api.lastCode(KNOWN_PHONE));
        View submit = code.requireView().findViewById(R.id.submit_button);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        Intent back = AppRun.nextStarted(MainActivity.class);
        // After a successful sign-in the auth screen finishes itself.
        assertTrue(auth.isFinishing());
        assertTrue(RealmManager.realmManager().isUserLoggedIn());
        returnHome(back);
        assertEquals(View.VISIBLE, drawer(R.id.logout_menu_item).getVisibility());
        return RealmManager.realmManager().getUserMeta().getJwt();
    }

    private void returnHome(Intent intent) {
        // Delivers the returning intent to the stopped home activity and brings it back to
        // resumed, as the system does when the auth screen finishes.
        home.newIntent(intent).restart().resume();
        AppRun.idle();
    }

    /** The message of the popup shown, which is then closed. */
    private static String dialogMessage() {
        // Waits for a dialog that is showing and has a message. Dismissing it afterwards makes the
        // next call wait for a new popup instead of reading this one again.
        String text = AppRun.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing()) {
                return null;
            }
            CharSequence message = shadowOf(dialog).getMessage();
            return message == null ? null : message.toString();
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return text;
    }

    private static int count(String call) {
        // Counts logged stub requests by prefix, so "POST /users/activate" matches whatever
        // follows it.
        return (int) run.api.requests().stream().filter(r -> r.startsWith(call)).count();
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock, running everything posted up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
