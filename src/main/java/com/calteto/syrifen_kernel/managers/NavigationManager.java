/*
 * Builds intents and fragment transactions for the app's screens and starts them through one
 * helper. Activity launches all go through start, which adds FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity and logs instead of throwing when nothing handles the intent.
 * Fragment screens replace whatever is in R.id.fragment_container with commitAllowingStateLoss;
 * only the followed-shows screen is put on the back stack. The isSingleStation flag chooses
 * SingleMainActivity over MainActivity as home.
 */
package com.calteto.syrifen_kernel.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.activities.AuthActivity;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.activities.SingleMainActivity;
import com.calteto.syrifen_kernel.ui.fragments.UserListFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.syrifen_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.syrifen_kernel.utils.Utils;

/**
 * Where the screens go: home, the home's fragments, sign in/up, and the station's menu screens.
 */
public class NavigationManager {
    private static final String TAG = "NavigationManager";
    private static NavigationManager instance;

    /**
     * Creates the manager on the first call and returns that same object afterwards; it holds no
     * state of its own.
     */
    public static NavigationManager getInstance() {
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    // ---- home ----

    /** Back to the home screen (brought to front if it already runs), e.g. after sign in. */
    public void sendToHomeScreen(Context context, boolean isSingleStation) {
        start(context, homeIntent(context, isSingleStation));
    }

    /**
     * Same after the sign-up code check. The token is the new user's id; the home screens read the
     * user from Realm, so it isn't passed on.
     */
    public void sendToHomeScreen(Context context, String csrfToken, boolean isSingleStation) {
        sendToHomeScreen(context, isSingleStation);
    }

    /** From the launcher: home, with the launch intent's data and extras and "from_loading_screen". */
    public void sendToHomeScreenFromLoading(Context context, Intent launchIntent, boolean isSingleStation) {
        // Unlike homeIntent, no CLEAR_TOP or SINGLE_TOP flag is set, so a new home instance is
        // started; the launch intent's data and extras are copied first, so FROM_LOADING_SCREEN
        // set afterwards overrides any extra of the same name.
        Intent intent = new Intent(context, isSingleStation ? SingleMainActivity.class : MainActivity.class);
        if (launchIntent != null) {
            intent.setData(launchIntent.getData());
            if (launchIntent.getExtras() != null) {
                intent.putExtras(launchIntent.getExtras());
            }
        }
        intent.putExtra(MainActivity.FROM_LOADING_SCREEN, true);
        start(context, intent);
    }

    /** Shows the station tabs in the home's fragment area, on the given tab (see TabsFragment). */
    public TabsFragment showTabsFragment(FragmentManager fragmentManager, int tabIndex) {
        // replace drops any fragment in the container and nothing goes on the back stack, so Back
        // does not return to the previous fragment; commitAllowingStateLoss lets the commit run
        // after the activity saved its state, where the change may then be lost on restore.
        TabsFragment fragment = TabsFragment.newInstance(tabIndex);
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
        return fragment;
    }

    /** Shows the search list in the home's fragment area; for picking the primary station if asked. */
    public UserListFragment showSearchFragment(FragmentManager fragmentManager, boolean choosePrimaryStation) {
        // Same replace without back stack as showTabsFragment; the fragment is returned so the
        // caller can keep a reference.
        UserListFragment fragment = UserListFragment.newSearchInstance(choosePrimaryStation);
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
        return fragment;
    }

    /** The shows the user follows, over the home's fragment area (Back returns). */
    public void sendToShowsFollowing(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ShowsFollowingFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    // ---- account ----

    /** Sign in; phone prefills the number (the screens pass "null" for none). */
    public void sendToSignIn(Context context, String phone) {
        start(context, AuthActivity.getSignInIntent(context, phone));
    }

    public void sendToSignUp(Context context) {
        start(context, AuthActivity.getSignUpIntent(context));
    }

    /** The app's page in the system settings. */
    public void sendToSettings(Context context) {
        // The data URI is "package:" plus this app's package name, which the settings screen uses
        // to pick the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public void sendToHelp(Context context) {
        Utils.sendToBrowser(context, context.getString(R.string.help_link));
    }

    /** Shares the app's store link with the apps the user chooses. */
    public void sendToGetSocial(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_message, LibCore.getCore().getShareLink()));
        // A null chooser title leaves the system's default heading.
        start(context, Intent.createChooser(share, null));
    }

    // ---- station screens (CircleMenuActionActivity) ----

    /** A station's menu screen named by action (calendar, favourites, follow, chat, …). */
    public void sendToCalendarScreen(Context context, String action, UsersMetadata station) {
        // station.getId() is read here, so station must be non-null.
        start(context, CircleMenuActionActivity.getCallingIntent(context, action, station.getId()));
    }

    /** Same, opening the given poll. */
    public void sendToCalendarScreenWithPool(Context context, String action, UsersMetadata station, String pollId) {
        start(context, CircleMenuActionActivity.getCallingIntentWithPollId(context, action, station.getId(), pollId));
    }

    /** A web page shown inside the app for the station. */
    public void sendToWebViewWithLink(Context context, String action, String link, UsersMetadata station) {
        start(context, CircleMenuActionActivity.getCallingIntentWithLink(context, action, station.getId(), link));
    }

    private Intent homeIntent(Context context, boolean isSingleStation) {
        Intent intent = new Intent(context, isSingleStation ? SingleMainActivity.class : MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing home instance and SINGLE_TOP then
        // hands it the intent through onNewIntent instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context such as the application or a service
        // needs FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "start: " + e.getMessage());
        }
    }
}
