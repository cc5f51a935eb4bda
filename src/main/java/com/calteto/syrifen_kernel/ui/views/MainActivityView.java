/*
 * Adds one logout-success callback to the screen callbacks BaseView already declares.
 */
package com.calteto.syrifen_kernel.ui.views;

public interface MainActivityView extends BaseView {

    void handleSuccessfulLogout();
}
