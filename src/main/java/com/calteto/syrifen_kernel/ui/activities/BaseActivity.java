/*
 * Gives screens a shared lifecycle. onCreate sets the context, fragment manager and content view,
 * then creates the presenter and binds it. onDestroy stops the banner timer, disposes any pending
 * banner request, and unbinds the presenter. The banner code shares three pieces of state: the
 * handler, a lazily created pager and the current request. Every call to toggleAdView clears the
 * previous timer and request first. createPresenter, getViewBinding and getLayoutId are called
 * from onCreate, so they cannot rely on state that a subclass sets up after calling
 * super.onCreate.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.Banner;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.adapters.ViewPagerAdapter;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;
import com.calteto.syrifen_kernel.ui.views.BaseView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Base of the screens that own a presenter and a view binding. The content view is the binding's
 * root (or the layout of getLayoutId when a screen has no binding); the presenter is bound to the
 * screen from onCreate to onDestroy. A screen whose layout has a banner_container shows its
 * station's banner ads there (toggleAdView).
 */
public abstract class BaseActivity<P extends BasePresenter, B extends ViewBinding> extends BaseActivityTwo implements BaseView {

    /**
     * Null when getViewBinding returned null; in that case the content comes from getLayoutId.
     */
    protected B binding;
    protected Context context;
    protected FragmentManager mFragmentManager;
    /**
     * Time between automatic page turns, and also the delay before the first turn.
     */
    private static final long BANNER_INTERVAL_MS = 5000;

    private P presenter;
    /**
     * Bound to the main looper, so the rotation runnable touches the pager on the UI thread.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    /**
     * Created when the first non-empty banner list arrives and reused afterwards; later results
     * only replace its adapter.
     */
    private ViewPager bannerPager;
    private Disposable bannerRequest;

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    public abstract B getViewBinding();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mFragmentManager = getSupportFragmentManager();
        // getViewBinding is called once here and its result is kept. Returning null selects the
        // layout-id path.
        binding = getViewBinding();
        if (binding != null) {
            setContentView(binding.getRoot());
        } else {
            setContentView(getLayoutId());
        }
        // A null presenter is allowed; getPresenter then returns null and onDestroy skips
        // unbinding.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.bindView(this);
        }
    }

    protected P getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped and the request disposed before unbinding, so no banner callback
        // runs against a destroyed screen.
        stopBannerTimer();
        if (bannerRequest != null) {
            bannerRequest.dispose();
        }
        if (presenter != null) {
            presenter.unbindView();
        }
        super.onDestroy();
    }

    /** The banners of the station a single-station build shows. */
    protected void toggleAdView() {
        // Reads both ad toggles and the stored user metadata, then passes them to the overload
        // below.
        GlobalAppToggle toggle = LibCore.getCore().getGlobalAppToggle();
        toggleAdView(toggle.ismIsNimbusBannerAdsEnable(), RealmManager.realmManager().getUserMetaData(),
                toggle.ismIsNimbusAdsMobEnable());
    }

    /**
     * Shows the station's banner ads (from the API) in the layout's banner_container, turning to
     * the next one every 5 s, or hides the container when the station has none. The Nimbus ad
     * network named by the two toggles has only a stand-in here that renders nothing, so the
     * station's own banners are shown either way.
     */
    protected void toggleAdView(boolean isNimbusBannerEnabled, UsersMetadata station, boolean isNimbusAdsMobEnabled) {
        // Clears the earlier timer and request first, so a repeated call does not start a second
        // rotation or let an older response overwrite a newer one.
        stopBannerTimer();
        if (bannerRequest != null) {
            bannerRequest.dispose();
        }
        ViewGroup container = findViewById(R.id.banner_container);
        // Layouts without a banner_container skip banners entirely, and their visibility is left
        // untouched.
        if (container == null) {
            return;
        }
        // Without a station id there is nothing to request, so the container is hidden.
        if (station == null || station.getId() == null) {
            container.setVisibility(View.GONE);
            return;
        }
        String stationId = station.getId();
        // The result is observed on the main thread because showBanners changes views. An error
        // hides the container instead of reaching the caller.
        bannerRequest = ApiManager.getBanners(this, stationId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(banners -> showBanners(container, stationId, banners),
                        error -> container.setVisibility(View.GONE));
    }

    private void showBanners(ViewGroup container, String stationId, List<Banner> banners) {
        // An empty or null list hides the container and starts no timer.
        if (banners == null || banners.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        // The pager is built on first use and fills the container, so later lists reuse the same
        // view.
        if (bannerPager == null) {
            bannerPager = new ViewPager(this);
            container.addView(bannerPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each result gets a new adapter, so the pager always shows exactly the latest list.
        bannerPager.setAdapter(new ViewPagerAdapter(this, stationId, banners));
        container.setVisibility(View.VISIBLE);
        // A single banner needs no rotation. With more than one, the runnable reposts itself every
        // 5 s until stopBannerTimer removes it.
        if (banners.size() > 1) {
            bannerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The guard skips the turn when the adapter is gone or empty, but the runnable
                    // still reposts itself.
                    if (bannerPager.getAdapter() != null && bannerPager.getAdapter().getCount() > 0) {
                        // The modulo wraps back to the first banner; with 3 banners, item 2 moves
                        // to (2 + 1) % 3 = 0.
                        bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % bannerPager.getAdapter().getCount(), true);
                    }
                    bannerHandler.postDelayed(this, BANNER_INTERVAL_MS);
                }
            }, BANNER_INTERVAL_MS);
        }
    }

    protected void stopBannerTimer() {
        // Passing null removes every callback and message on this handler, and the rotation
        // runnable is the only thing posted to it here.
        bannerHandler.removeCallbacksAndMessages(null);
    }

    protected void changeStatusBarColor(int color) {
        // Takes an ARGB colour value, not a resource id.
        getWindow().setStatusBarColor(color);
    }

    /** The colour with its brightness lowered by a fifth, e.g. for the status bar over a toolbar. */
    protected int getDarkVariant(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the V channel, so a V of 1.0 becomes 0.8. For example, pure red FF0000
        // becomes CC0000, while hue, saturation and alpha are kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
