/*
 * Feeds the GlobalAppToggle given at construction into the Dagger graph; every injection receives
 * that same instance, never a new one.
 */
package com.calteto.syrifen_kernel.dagger;

import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final GlobalAppToggle globalAppToggle;

    public AppModule(GlobalAppToggle globalAppToggle) {
        this.globalAppToggle = globalAppToggle;
    }

    @Provides
    GlobalAppToggle provideGlobalAppToggle() {
        return globalAppToggle;
    }
}
