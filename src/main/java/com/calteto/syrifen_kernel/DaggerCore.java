/*
 * Keeps one process-wide Dagger component that injects the toggle; LibCore.initCore builds it
 * through init, and getComponent returns null until then.
 */
package com.calteto.syrifen_kernel;

import com.calteto.syrifen_kernel.dagger.AppComponent;
import com.calteto.syrifen_kernel.dagger.AppModule;
import com.calteto.syrifen_kernel.dagger.DaggerAppComponent;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;

/** Holds the Dagger component that injects the app's toggles. */
public class DaggerCore {
    private static AppComponent component;

    static void init(GlobalAppToggle globalAppToggle) {
        // Each call replaces the component, so objects injected earlier keep the toggle they were
        // given.
        component = DaggerAppComponent.builder().appModule(new AppModule(globalAppToggle)).build();
    }

    public static AppComponent getComponent() {
        return component;
    }
}
