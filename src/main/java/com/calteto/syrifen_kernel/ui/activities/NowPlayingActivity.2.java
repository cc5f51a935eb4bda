package com.calteto.syrifen_kernel.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.ChatView;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.ChatSocketHelper;
import com.calteto.syrifen_kernel.utils.Utils;
import java.util.HashMap;
import java.util.Objects;

import javax.inject.Inject;

public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityNowPlayingBinding>
        implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView,
        InstallStateUpdatedListener, AudioManager.OnAudioFocusChangeListener {

    private static String DONATION_LINK = "";

    private Handler mHandler;

    private UsersMetadata mStation;
    boolean isUserLoggedIn = RealmManager.realmManager().isUserLoggedIn();

    AppUpdateManager appUpdateManager;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private String stationLink1;
    private String stationLink2;
    private String[] stationIds;

    private String WHATSAPP_NUMBER;

    String applicationId;

    private final ContentObserver volumeObserver;

    private final BroadcastReceiver stationChangeReceiver;

    /**
     * Reads the WhatsApp number and donation link as string resources of the package named by
     * applicationId, then starts playback and wires up the screen.
     */
    private void settingUpdata() {
        setUpLogoView();
        checkUpdate();

        try {
            PackageManager pm = getPackageManager();
            Resources arabicResources = null;
            // If that package is not installed this throws, and both WHATSAPP_NUMBER and
            // DONATION_LINK keep their previous values.
            arabicResources = pm.getResourcesForApplication(applicationId);

            // getIdentifier returns 0 for a missing name and getString(0) throws, so a missing
            // number leaves WHATSAPP_NUMBER unchanged while the donation link is still read.
            try {
                switch (mStation.getId()) {
                    case "kfzx":
                        WHATSAPP_NUMBER = arabicResources.getString(arabicResources.getIdentifier("whatsapp_number_kfzx", "string", applicationId));
                        break;
                    case "kchx":
                        WHATSAPP_NUMBER = arabicResources.getString(arabicResources.getIdentifier("whatsapp_number_kchx", "string", applicationId));
                        break;
                    default:
                        WHATSAPP_NUMBER = arabicResources.getString(arabicResources.getIdentifier("whatsapp_number", "string", applicationId));
                        break;
                }
            } catch (Exception e) {
            }

            // DONATION_LINK is static, so the value read here is shared by every instance of this
            // activity.
            DONATION_LINK = arabicResources.getString(arabicResources.getIdentifier("donation_link", "string", applicationId));
        } catch (Exception e) {
        }

        mHandler = new Handler();
        setGlobalToggle();
        setUpToolbar();
        startRadio();
        setUpData();
        setUpCircularMenu();

        //Add action for receiver
        IntentFilter iF = new IntentFilter();
        iF.addAction("station_change_action");
        // Not exported, so only broadcasts sent from inside this app reach stationChangeReceiver.
        ContextCompat.registerReceiver(this, stationChangeReceiver, iF, ContextCompat.RECEIVER_NOT_EXPORTED);

        stationIds = new String[]{"jack bsr", "power bsr", "kmsd bsr", "kdio bsr", "b103 bsr", "star981"};
        stationLink1 = "http://www.station-one.example/live-stream-sports/";
        stationLink2 = "https://station-two.example/live-stream-sports/";
    }

    private void setGlobalToggle() {
        // Stations other than these two keep whatever toggle values were already set.
        if (mStation.getAttributes().getStationSchool().equals("90.5 KLEC-FM")) {

            mGlobalAppToggle.setmIsYoutubeEnabled(true);
            mGlobalAppToggle.setmIsInstagramEnabled(true);
        } else if (mStation.getAttributes().getStationSchool().equals("105.1 KZQD-FM")) {
            mGlobalAppToggle.setmIsYoutubeEnabled(false);
            mGlobalAppToggle.setmIsInstagramEnabled(false);
        }
    }

    private void checkUpdate() {
        //In app update
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Log.e("InAppUpdateInAppUpdate", "InAppUpdate: " + appUpdateInfo.updateAvailability());
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Only UPDATE_AVAILABLE starts an update, and always as an immediate update; any
                // other availability does nothing.
                startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE);
            }
        });

        // Listener to track update state
        appUpdateManager.registerListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for request code 500 is logged; nothing else is done with the result.
        if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                Log.e("NowPlayingActivity", "onActivityResult11: " + resultCode);
            }
        }
    }


    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();

        setUpVolumeBar();

        // The chat socket is a static shared with HomeFragment and is created only once. A failed
        // connect leaves it null, so the next onStart tries again.
        if (HomeFragment.mChatSocketHelper == null && mStation != null) {
            try {
                HomeFragment.mChatSocketHelper = new ChatSocketHelper(
                        mStation.getAttributes().getStationChatId());
                HomeFragment.mChatSocketHelper.connect(this, this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, and setUpVolumeBar runs again on every start.
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }


    @Override
    protected void onPause() {
        super.onPause();
        stopBannerTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        handleUser();

        toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), mStation, mGlobalAppToggle.ismIsNimbusAdsMobEnable());

        if (HomeFragment.mChatSocketHelper != null)
            HomeFragment.mChatSocketHelper.setChatView(this, this);

        // The field initializer ran only at construction, so the login state is read again each
        // time the activity resumes.
        isUserLoggedIn = RealmManager.realmManager().isUserLoggedIn();

        //glide image
        if (mGlobalAppToggle.ismIsAlbumArtToggle()) {
            // Current song art wins; the station logo is shown when none is set.
            if (Utils.songAlbumArt != null) {
                binding.stationLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(Utils.songAlbumArt).into(binding.stationLogoImageView);
            } else {
                binding.stationLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(binding.stationLogoImageView);
            }
        }
    }

    /**
     * Registers for push only when the FCM token has changed, or when it is unchanged and this
     * station's saved notification entry is "0".
     */
    private void callPushApi() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(fcmToken ->
                {
                    if (!Objects.equals(fcmToken, PreferencesManager.getFcmToken(NowPlayingActivity.this)))
                    {
                        // The new token is saved before the API call, so a later call with the
                        // same token skips the first branch even if that request fails.
                        PreferencesManager.setSaveFcmToken(NowPlayingActivity.this, fcmToken);
                        ApiResponseActivateData user = RealmManager.realmManager().getUser();
                        if (user!=null)
                        {
                            String userId = user.getId();
                            // A '/' in the user id is sent as '_', for example "a/b" becomes
                            // "a_b".
                            if (userId.contains("/"))
                                userId = userId.replace('/', '_');
                            ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), userId,
                                    LibCore.getCore().getStationGroup(), mStation);
                        }
                        else
                        {
                            // With no stored user, a random number string is sent in place of a
                            // user id.
                            ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), Utils.getRandomNumberString(),
                                    LibCore.getCore().getStationGroup(), mStation);
                        }
                    }
                    else
                    {
                        HashMap<String, String> notificationMap = PreferencesManager.getHashMap(NowPlayingActivity.this);
                        // A station with no entry in the saved map never triggers a call while the
                        // token is unchanged.
                        if (notificationMap.containsKey(mStation.getAttributes().getStationName()))
                        {
                            if (Objects.equals(notificationMap.get(mStation.getAttributes().getStationName()), "0"))
                            {
                                ApiResponseActivateData user = RealmManager.realmManager().getUser();
                                if (user!=null)
                                {
                                    String userId = user.getId();
                                    if (userId.contains("/"))
                                        userId = userId.replace('/', '_');
                                    ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), userId,
                                            LibCore.getCore().getStationGroup(), mStation);
                                }
                                else
                                {
                                    ApiManager.callPushApi(NowPlayingActivity.this, PreferencesManager.getFcmToken(NowPlayingActivity.this), Utils.getRandomNumberString(),
                                            LibCore.getCore().getStationGroup(), mStation);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public ActivityNowPlayingBinding getViewBinding() {
        return ActivityNowPlayingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_now_playing;
    }

    @Override
    protected void onBindRadioService() {
        // When the launching intent says playback is already running, only the UI state is
        // refreshed. Otherwise, including when the extra is absent, playOrPauseRadio is called.
        if (getIntent().getBooleanExtra("is_playing", false))
            updateState();
        else
            playOrPauseRadio(mStation);
    }

    @Override
    public void onBackPressed() {
        // For these two station ids, back first steps through the web view's history and leaves
        // the activity only when there is none.
        if (mStation.getId().equals("BigDeals") || mStation.getId().equals("BigDeals1")) {

            if (binding.webViewPlayer.socialViewHomeScreen.canGoBack()) {
                binding.webViewPlayer.socialViewHomeScreen.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
