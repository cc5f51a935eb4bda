/*
 * Chains one request per page, each started from the previous page's result handler, and leaves
 * for home exactly once when the chain ends: after the last page arrives, when a response fails or
 * when the request throws. The single-station flag is read once in onCreate and used both for the
 * request and for choosing the home screen.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.NavigationManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.PagingMeta;
import com.calteto.syrifen_kernel.rest.ApiManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The launcher: loads the station list from the API into Realm, page by page, then opens the home
 * screen (MainActivity, or SingleMainActivity in single-station builds). When the API can't be
 * reached, home opens with the stations Realm already holds.
 */
public class LoadingActivity extends AppCompatActivity {
    private static final String TAG = "LoadingActivity";
    /**
     * Stations requested per page.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * The advertising id that RadioService appends to stream URLs. There is no advertising-id
     * service here, so it stays empty and streams play without it.
     */
    public static String getAdId = "";

    /**
     * Holds only the request in flight; each new page replaces it.
     */
    private Disposable mDisposable;
    private boolean mIsSingleStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mIsSingleStation = LibCore.getCore().getGlobalAppToggle().isSingleStation();
        loadStations(0);
    }

    private void loadStations(int offset) {
        mDisposable = ApiManager.getUsers(this, offset, PAGE_SIZE, null, mIsSingleStation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        RealmManager.realmManager().saveUsers(response.body().getData());
                        PagingMeta meta = response.body().getMeta();
                        // Another page is requested while page is below pages, starting from the
                        // cursor the response gives; for example, page 1 of 3 continues and page 3
                        // of 3 falls through to openHome. A missing meta counts as the last page.
                        if (meta != null && meta.getPage() < meta.getPages()) {
                            loadStations(meta.getCursor());
                            return;
                        }
                    } else {
                        // A failed page ends the chain: the pages saved so far stay in Realm, and
                        // home opens with them.
                        Log.e(TAG, "loadStations: HTTP " + response.code());
                    }
                    openHome();
                }, throwable -> {
                    Log.e(TAG, "loadStations: " + throwable.getMessage());
                    openHome();
                });
    }

    private void openHome() {
        // Does nothing once the activity is finishing, so home is not opened from a screen that is
        // already going away.
        if (isFinishing()) {
            return;
        }
        NavigationManager.getInstance().sendToHomeScreenFromLoading(this, getIntent(), mIsSingleStation);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a response that arrives after destruction from saving stations or
        // opening home.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }
}
