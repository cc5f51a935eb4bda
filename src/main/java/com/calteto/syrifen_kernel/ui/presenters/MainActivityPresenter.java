/*
 * Sends the logout request for the home screen and keeps its subscription, so that unbinding can
 * cancel it.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import android.content.Context;
import android.util.Log;

import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.ui.views.MainActivityView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The home screen's presenter: it tells the API that the user logged out. The local session is
 * already cleared by the screen, so the answer is only logged.
 */
public class MainActivityPresenter extends BasePresenter<MainActivityView> {
    private static final String TAG = "MainActivityPresenter";

    /**
     * Holds only the latest logout request; each call to logout replaces it.
     */
    private Disposable logoutDisposable;

    /**
     * Returns a new presenter on every call, never a shared one.
     */
    public static MainActivityPresenter getInstance() {
        return new MainActivityPresenter();
    }

    @Override
    void init() {
        // Nothing to load.
    }

    @Override
    void terminate() {
        if (logoutDisposable != null && !logoutDisposable.isDisposed()) {
            logoutDisposable.dispose();
        }
    }

    public void logout(Context context, String jwt) {
        // The answer is taken on the main thread, and both outcomes are only logged; the view is
        // never told.
        logoutDisposable = ApiManager.logout(context, jwt)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> Log.d(TAG, "logout: " + response.code()),
                        throwable -> Log.e(TAG, "logout: " + throwable.getMessage()));
    }
}
