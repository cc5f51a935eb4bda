package com.calteto.syrifen_kernel.ui.views;

public interface UserTempPasswordView extends BaseView {

    void sendToHomeScreen(String csrfToken);

    void onNewCodeSent();
}
