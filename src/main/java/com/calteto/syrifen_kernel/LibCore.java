/*
 * Stores the settings the host app passes in, as one static instance created by initCore, which
 * also builds the Dagger component from the same toggle. Readers reach the settings through
 * getCore, which returns null until initCore has run.
 */
package com.calteto.syrifen_kernel;

import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;

/**
 * What the app hands the kernel at start: its toggles, names, REST end point and station group.
 */
public class LibCore {
    /** Points the REST end point elsewhere (the tests and the start command use this machine). */
    public static final String API_END_POINT_PROPERTY = "syrifen.api";

    /**
     * Replaced by every initCore call and never cleared; getCore hands out whichever instance was
     * set last.
     */
    private static LibCore core;

    private final GlobalAppToggle globalAppToggle;
    private final String appName;
    private final String shareLink;
    private final String apiEndPoint;
    private final String stationGroup;
    private final String appId;

    private LibCore(GlobalAppToggle globalAppToggle, String appName, String shareLink,
                    String apiEndPoint, String stationGroup, String appId) {
        this.globalAppToggle = globalAppToggle;
        this.appName = appName;
        this.shareLink = shareLink;
        this.apiEndPoint = apiEndPoint;
        this.stationGroup = stationGroup;
        this.appId = appId;
    }

    public static void initCore(GlobalAppToggle globalAppToggle, String appName, String shareLink,
                                String apiEndPoint, String stationGroup, String appId) {
        core = new LibCore(globalAppToggle, appName, shareLink, apiEndPoint, stationGroup, appId);
        // Runs after core is set, so the injected toggle and getGlobalAppToggle return the same
        // object.
        DaggerCore.init(globalAppToggle);
    }

    public static LibCore getCore() {
        return core;
    }

    public GlobalAppToggle getGlobalAppToggle() { return globalAppToggle; }
    public String getAppName() { return appName; }
    public String getShareLink() { return shareLink; }
    /**
     * The system property is read on every call, so whenever it is set it overrides the stored end
     * point; when it is unset, the value given to initCore is returned.
     */
    public String getApiEndPoint() { return System.getProperty(API_END_POINT_PROPERTY, apiEndPoint); }
    public String getStationGroup() { return stationGroup; }
    public String getAppId() { return appId; }
}
