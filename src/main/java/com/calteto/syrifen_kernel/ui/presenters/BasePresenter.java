/*
 * Base for presenters that hold their view only weakly, so a view the system drops counts as
 * absent instead of being kept alive. Subclasses check hasView or getView before each use, because
 * either can turn null at any time.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import com.calteto.syrifen_kernel.ui.views.BaseView;

import java.lang.ref.WeakReference;

import retrofit2.Response;

/**
 * A presenter works for one view at a time. Binding a view starts its work (init), unbinding stops
 * it (terminate) before the view is dropped.
 */
public abstract class BasePresenter<V extends BaseView> {

    private WeakReference<V> view;

    public void bindView(V view) {
        this.view = new WeakReference<>(view);
        // init runs after the reference is set, so it can already reach the view.
        init();
    }

    public void unbindView() {
        terminate();
        view = null;
    }

    protected V getView() {
        return view == null ? null : view.get();
    }

    protected boolean hasView() {
        return getView() != null;
    }

    protected boolean isResponseSuccessful(Response<?> response) {
        return response != null && response.isSuccessful();
    }

    abstract void init();

    abstract void terminate();
}
