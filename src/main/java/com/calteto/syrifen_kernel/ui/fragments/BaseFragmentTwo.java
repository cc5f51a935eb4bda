/*
 * Base fragment that builds a presenter and a view binding, and routes loader and error display to
 * its hosting activity. onCreate gets the presenter from the subclass hook, then captures the host
 * as both the loading and the error callback. onCreateView inflates the binding and runs the
 * onBindViews hook, and only then binds this fragment to the presenter. onDestroy unbinds it. The
 * BaseView methods at the end do no work of their own: they forward to the host captured in
 * onCreate, so they must not be called before it runs.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.calteto.syrifen_kernel.ui.activities.BaseActivityTwo;
import com.calteto.syrifen_kernel.ui.callbacks.ErrorCallbacks;
import com.calteto.syrifen_kernel.ui.callbacks.LoadingCallback;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;
import com.calteto.syrifen_kernel.ui.views.BaseView;

import retrofit2.Response;

public abstract class BaseFragmentTwo<P extends BasePresenter, VB extends ViewBinding> extends Fragment implements BaseView {
    /**
     * This can be null, because createPresenter may return null. The lifecycle methods check for
     * null before they use it.
     */
    private P presenter;
    LoadingCallback mLoader;
    ErrorCallbacks errorCallbacks;

    protected VB binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        attachCallback();
    }

    protected P getPresenter() {
        return presenter;
    }

    /**
     * The host must be a BaseActivityTwo, which serves as both callbacks. Any other host throws
     * here, so the fragment fails in onCreate rather than later, on its first loader or error
     * call.
     */
    protected void attachCallback() {
        if (getActivity() instanceof BaseActivityTwo) {
            mLoader = ((BaseActivityTwo) requireActivity());
            errorCallbacks = ((BaseActivityTwo) requireActivity());
        } else {
            throw new ClassCastException("Activity hosting fragment has to implement loader interface");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        binding = createViewBinding(inflater, parent);
        // This runs after the binding exists, so subclasses can use binding views here. It runs
        // before the presenter is bound to this view.
        onBindViews();
        if (presenter != null) {
            presenter.bindView(this);
        }
        return binding.getRoot();
    }

    public abstract VB createViewBinding(LayoutInflater inflater, ViewGroup parent);

    protected abstract P createPresenter();

    protected void onBindViews() {}

    public abstract int getTitle();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.unbindView();
        }
        super.onDestroy();
    }

    protected void showShortMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoader() {
        mLoader.showLoader();
    }

    @Override
    public void hideLoader() {
        mLoader.hideLoader();
    }

    @Override
    public void showError(Response<?> response) {
        errorCallbacks.showError(response);
    }

    @Override
    public void showNoNetworkError(Throwable error) {
        errorCallbacks.showNoNetworkError(error);
    }

    @Override
    public void showDatabaseError(Throwable error) {
        errorCallbacks.showDatabaseError(error);
    }
}
