/*
 * Gives its screens one reused modal progress dialog and sends API, network and database failures
 * to popups. showLoader and hideLoader may be called any number of times in any order, and
 * onDestroy always hides the dialog.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.app.Dialog;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.ui.callbacks.ErrorCallbacks;
import com.calteto.syrifen_kernel.ui.callbacks.LoadingCallback;

import retrofit2.Response;

/**
 * Host of the BaseFragmentTwo screens: a blocking loader and the error popups.
 */
public abstract class BaseActivityTwo extends AppCompatActivity implements LoadingCallback, ErrorCallbacks {

    private Dialog loader;

    @Override
    public void showLoader() {
        // A finishing activity gets no new dialog, since its window may already be going away.
        if (isFinishing()) {
            return;
        }
        // Built once on first use and then kept; it can't be cancelled by back or an outside
        // touch, so only hideLoader removes it.
        if (loader == null) {
            loader = new AlertDialog.Builder(this)
                    .setView(new ProgressBar(this))
                    .setCancelable(false)
                    .create();
        }
        if (!loader.isShowing()) {
            loader.show();
        }
    }

    @Override
    public void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    @Override
    public void showError(Response<?> response) {
        PopupUtils.showErrors(response, this);
    }

    @Override
    public void showNoNetworkError(Throwable error) {
        PopupUtils.showNoNetworkError(this);
    }

    @Override
    public void showDatabaseError(Throwable error) {
        // The throwable is not read; the message is always the fixed database error string.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.auth_database_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        hideLoader();
        super.onDestroy();
    }
}
