/*
 * Every screen a presenter binds implements these five callbacks for the loader and the error
 * popups.
 */
package com.calteto.syrifen_kernel.ui.views;

import retrofit2.Response;

/**
 * What every presenter may ask of its screen: a loader and the error popups.
 */
public interface BaseView {

    void showLoader();

    void hideLoader();

    void showError(Response<?> response);

    void showNoNetworkError(Throwable error);

    void showDatabaseError(Throwable error);
}
