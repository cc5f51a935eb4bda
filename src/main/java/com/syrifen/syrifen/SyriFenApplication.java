package com.syrifen.syrifen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adsbynimbus.Nimbus;
import com.adswizz.sdk.AdswizzSDK;
import com.adswizz.sdk.AdswizzSDKConfig;
import com.calteto.syrifen_kernel.DaggerCore;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.dagger.AppComponent;
import com.calteto.syrifen_kernel.radio_service.RadioNotificationManager;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.utils.AppLifecycleObserver;
import com.calteto.syrifen_kernel.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyriFenApplication extends MultiDexApplication {
    private static SyriFenApplication instance;
    private AppComponent mComponent;
    private ExecutorService executorService;

    public static AppComponent getComponent(Context context) {
        // The cast throws ClassCastException unless the application context belongs to this class.
        return ((SyriFenApplication) context.getApplicationContext()).mComponent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() already works during the initialisation steps below.
        instance = this;
        
        // Initialize Realm
        initializeRealm();
        
        // Initialize core components
        initializeCoreComponents();
        
        // Initialize notification channels for Android 8.0+
        initializeNotificationChannels();
        
        // Initialize services in background thread
        initializeServicesInBackground();
        
        // Initialize app lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }
    
    /**
     * Initializes Realm database with default configuration
     */
    private void initializeRealm() {
        // Must be called before any Realm use. With deleteRealmIfMigrationNeeded, a schema change
        // wipes stored data instead of migrating it.
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
    }
    
    /**
     * Initializes core components and library instances
     */
    private void initializeCoreComponents() {
        // Must run before the background ad setup, which calls LibCore.getCore() to resolve the
        // Nimbus keys.
        LibCore.initCore(
            new GlobalAppToggle(this, R.raw.global_toggle),
            getString(R.string.app_name),
            getString(R.string.share_link),
            BuildConfig.API_END_POINT,
            BuildConfig.stationGroup,
            BuildConfig.APPLICATION_ID
        );
        mComponent = DaggerCore.getComponent();
    }
    
    /**
     * Creates notification channels required for Android 8.0+ (API level 26+)
     */
    private void initializeNotificationChannels() {
        // The notification channel API exists only from Android 8.0, so earlier versions skip
        // channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RadioNotificationManager.createNotificationChannels(this);
        }
    }
    
    /**
     * Initializes third-party services in background thread
     */
    private void initializeServicesInBackground() {
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // The toggle resource is read on the executor thread, so ad SDK setup always finishes
            // after onCreate has returned.
            GlobalAppToggle toggle = new GlobalAppToggle(this, R.raw.global_toggle);
            
            // Only initialize Adswizz if ads are enabled
            if (toggle.ismIsAdsEnable()) {
                initializeAdswizz();
            }
            
            // Initialize Nimbus Ads if enabled
            if (toggle.ismIsNimbusBannerAdsEnable() || toggle.ismIsNimbusVideoAdsEnable()) {
                initializeNimbus();
            }
        });
    }
    
    /**
     * Initializes Adswizz SDK on main thread
     */
    private void initializeAdswizz() {
        // The caller runs on the executor thread, so SDK initialisation is handed to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdswizzSDKConfig config = new AdswizzSDKConfig("ADSWIZZ_APP_ID_PLACEHOLDER", "ADSWIZZ_APP_ID_PLACEHOLDER");
            AdswizzSDK.INSTANCE.initialize(this, config);
        });
    }

    /**
     * Initializes Nimbus Ads SDK with API credentials from app resources
     */
    private void initializeNimbus() {
        // getResourcesForApplication throws NameNotFoundException for an unknown package. That
        // exception is caught below, and Nimbus is then left uninitialised.
        try {
            PackageManager packageManager = getPackageManager();
            // Get LibCore application ID for resource access
            Resources appResource = packageManager.getResourcesForApplication(LibCore.getCore().getAppId());

            // Get resource IDs for Nimbus credentials
            final int pubResId = appResource.getIdentifier("nimbus_publisherKey", "string", LibCore.getCore().getAppId());
            final int apiResId = appResource.getIdentifier("nimbus_apiKey", "string", LibCore.getCore().getAppId());

            // Initialize Nimbus on main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                Nimbus.initialize(this, appResource.getString(pubResId), appResource.getString(apiResId));
                Nimbus.testMode = false;
            });
        } catch (Exception e) {
            // Silently handle initialization errors
        }
    }
    
    @Override
    public void onTerminate() {
        // Clean up executor service
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts an init task that is still running. Android calls onTerminate
            // only in emulated processes.
            executorService.shutdownNow();
        }
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels at or above TRIM_MEMORY_UI_HIDDEN include the background and complete levels, so
        // chat state is dropped whenever the UI is hidden. Running-level trims below it leave chat
        // alone.
        super.onTrimMemory(level);
        
        // Handle memory trimming once the UI is hidden or memory is lower
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            // Reset chat feature flags
            Utils.isChatApiImplemented = false;
            Utils.isEventsApiImplemented = false;
            Utils.isPollListImplemented = false;
            Utils.isContestImplemented = false;
            Utils.isPinnedMessageImplemented = false;
            
            // Disconnect chat socket if it exists to free up resources
            if (HomeFragment.mChatSocketHelper != null) {
                HomeFragment.mChatSocketHelper.disconnect();
                // Clearing the shared static field makes later trims skip the disconnect and means
                // a new helper has to be created for chat.
                HomeFragment.mChatSocketHelper = null;
            }
        }
    }



    /**
     * Returns the singleton instance of the application
     * @return SyriFenApplication instance
     */
    public static SyriFenApplication getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

}
