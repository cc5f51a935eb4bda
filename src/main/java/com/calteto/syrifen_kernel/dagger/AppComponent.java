/*
 * Declares the Dagger component generated from AppModule; each inject method fills the injectable
 * members of one screen or service with what the module provides, here the GlobalAppToggle.
 */
package com.calteto.syrifen_kernel.dagger;

import dagger.Component;

@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(com.calteto.syrifen_kernel.ui.fragments.auth.PhoneVerifyFragment f);

    void inject(com.calteto.syrifen_kernel.ui.fragments.auth.UserTempPasswordFragment f);

    void inject(com.calteto.syrifen_kernel.ui.activities.MainActivity a);

    void inject(com.calteto.syrifen_kernel.ui.activities.SingleMainActivity a);

    void inject(com.calteto.syrifen_kernel.radio_service.RadioService s);

    void inject(com.calteto.syrifen_kernel.ui.activities.NowPlayingActivity a);
}
