/*
 * Lets a screen report a failed HTTP response, a lost network or a database failure.
 */
package com.calteto.syrifen_kernel.ui.callbacks;

import retrofit2.Response;

public interface ErrorCallbacks {

    void showError(Response<?> response);

    void showNoNetworkError(Throwable error);

    void showDatabaseError(Throwable error);
}
