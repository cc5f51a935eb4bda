/*
 * Lets a screen show and hide its loading indicator around slow work.
 */
package com.calteto.syrifen_kernel.ui.callbacks;

public interface LoadingCallback {

    void showLoader();

    void hideLoader();
}
