package com.calteto.syrifen_kernel.ui.views;

public interface VerifyPhoneView extends BaseView {

    void sendToHomeScreen(String csrfToken);

    void onNewCodeSent();
}
