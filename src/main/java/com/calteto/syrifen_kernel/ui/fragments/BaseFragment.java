/*
 * Gives each screen fragment a view binding, an optional presenter and the host activity's loader
 * and error display. The presenter is created once in onCreate. It is bound to this fragment every
 * time the view is created, and unbound in onDestroy. The loader and error methods do no UI work
 * of their own: each one forwards to the host activity when that activity is a BaseView, and
 * otherwise does nothing.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;
import com.calteto.syrifen_kernel.ui.views.BaseView;

import retrofit2.Response;

/**
 * Base for the fragments of the presenter screens (BaseActivity): a view binding, an optional
 * presenter bound from the view's creation to onDestroy, and the host's loader and error popups.
 */
public abstract class BaseFragment<P extends BasePresenter, VB extends ViewBinding> extends Fragment implements BaseView {
    private P presenter;

    protected VB binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once per fragment instance, before any view exists. A subclass that returns null
        // simply gets no presenter.
        presenter = createPresenter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The binding is built and the subclass wires its views before the presenter is bound.
        // This way the views are in place by the time bindView runs. Every new view creation binds
        // the same presenter again.
        binding = createViewBinding(inflater, parent);
        onBindViews();
        if (presenter != null) {
            presenter.bindView(this);
        }
        return binding.getRoot();
    }

    public abstract VB createViewBinding(LayoutInflater inflater, ViewGroup parent);

    protected abstract P createPresenter();

    protected void onBindViews() {}

    /** The title's string resource, or 0 for none. */
    public abstract int getTitle();

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.unbindView();
        }
        super.onDestroy();
    }

    /** The host screen, when it shows the loader and errors (BaseActivity does). */
    private BaseView host() {
        // Returns null while the fragment is detached or when the activity is not a BaseView. In
        // that case the methods below do nothing.
        return getActivity() instanceof BaseView ? (BaseView) getActivity() : null;
    }

    @Override
    public void showLoader() {
        BaseView host = host();
        if (host != null) {
            host.showLoader();
        }
    }

    @Override
    public void hideLoader() {
        BaseView host = host();
        if (host != null) {
            host.hideLoader();
        }
    }

    @Override
    public void showError(Response<?> response) {
        BaseView host = host();
        if (host != null) {
            host.showError(response);
        }
    }

    @Override
    public void showNoNetworkError(Throwable error) {
        BaseView host = host();
        if (host != null) {
            host.showNoNetworkError(error);
        }
    }

    @Override
    public void showDatabaseError(Throwable error) {
        BaseView host = host();
        if (host != null) {
            host.showDatabaseError(error);
        }
    }
}
