/*
 * Drives login with a one-time code: requestTempPassword asks the backend to send a code for a
 * number, and useCode logs in with that number and code. Both share the loading flag, so while
 * either request is in flight, further calls to both return at once. A successful login marks the
 * tutorial done and saves the user to Realm. The save is given onSuccess, which opens the home
 * screen and logs analytics, and this presenter, whose onError shows a database error.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RequestDataTempPassword;
import com.calteto.syrifen_kernel.rest.requests.RequestLogin;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginAttributes;
import com.calteto.syrifen_kernel.rest.requests.RequestLoginData;
import com.calteto.syrifen_kernel.rest.requests.RequestTempPassword;
import com.calteto.syrifen_kernel.ui.views.UserTempPasswordView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import retrofit2.Response;

/**
 * Presenter class to handle the logic of user's temporal password
 **/

public class UserTempPasswordPresenter extends BasePresenter<UserTempPasswordView> implements Realm.Transaction.OnError {
    private DisposableObserver networkDisposable;
    private DisposableObserver networkDisposableRequestLogin;
    private ClipboardManager clipboardManager;
    private EditText otpEditText;
    private long lastClipboardTime = 0;
    private boolean loading;

    /**
     * Returns a new presenter on every call; nothing is cached.
     */
    public static UserTempPasswordPresenter getInstance() {
        return new UserTempPasswordPresenter();
    }

    /**
     * Realm error callback for the user save started in useCode; it hides the loader and shows the
     * database error only if a view is attached.
     */
    @Override
    public void onError(Throwable error) {
        if (!hasView()) return;
        getView().hideLoader();
        getView().showDatabaseError(error);
    }


    @Override
    void init() {

    }

    @Override
    void terminate() {
        // Disposing stops delivery of any pending response, so neither observer touches the view
        // after teardown.
        if (networkDisposable != null && !networkDisposable.isDisposed())
            networkDisposable.dispose();
        if (networkDisposableRequestLogin != null && !networkDisposableRequestLogin.isDisposed())
            networkDisposableRequestLogin.dispose();
    }

    /**
     * Method that request a new password by sending a new password request to the backend
     *
     * @param context to create the request
     * @param number  the user number to request a new code
     */
    public void requestTempPassword(Context context, String number) {
        // Ignores repeat taps while a request is in flight.
        if (loading) {
            return;
        }
        if (hasView())
            getView().showLoader();
        loading = true;
        // The body is a data object of type "user" whose id is the number as returned by
        // Utils.onlyDigits.
        RequestTempPassword requestTempPassword = new RequestTempPassword();
        RequestDataTempPassword data = new RequestDataTempPassword();
        data.setType("user");
        data.setId(Utils.onlyDigits(number));
        requestTempPassword.setData(data);
        networkDisposable = ApiManager.requestTempPassword(context, requestTempPassword).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Response<String>>() {
            @Override
            public void onNext(Response<String> response) {
                // loading is cleared before the view check, so a later request is not blocked even
                // if the view has gone.
                loading = false;
                if (!hasView()) return;
                if (hasView())
                    getView().hideLoader();

                if (isResponseSuccessful(response)) {
                    getView().onNewCodeSent();
                } else {
                    // Failures are routed by status: 429 and 400 each get their own PopupUtils
                    // dialog, and any other code goes to the view's showError.
                    if (response.code() == 429) {
                        PopupUtils.showCloudFlareError(context);
                    } else if (response.code() == 400) {
                        PopupUtils.showErrorsMessage(response, context);
                    } else {
                        getView().showError(response);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                if (!hasView()) return;
                if (hasView())
                    getView().hideLoader();
                getView().showNoNetworkError(e);
            }

            @Override
            public void onComplete() {
                loading = false;
            }
        });
    }

    /**
     * Method that perform the auth of the user by doing a login request to the backend.
     *
     * @param context to create the request and to save the user object on realm if everything is ok
     * @param number  the user to login
     * @param code    the code sent to the user to login
     */
    public void useCode(Context context, String number, String code) {
        if (loading) {
            return;
        }
        if (hasView())
            getView().showLoader();
        // Shares loading with requestTempPassword, so a login cannot start while a code request is
        // in flight, and the reverse.
        loading = true;
        RequestLogin body = new RequestLogin();
        RequestLoginAttributes attributes = new RequestLoginAttributes();
        // The code travels as the password attribute of a "user" login request.
        attributes.password = code;
        RequestLoginData data = new RequestLoginData();
        // Digits only, like the number requestTempPassword asked the code for.
        data.setId(Utils.onlyDigits(number));
        data.setType("user");
        data.setAttributes(attributes);
        body.setData(data);
        networkDisposableRequestLogin = ApiManager.login(context, body).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Response<ApiResponseActivate>>() {
            @Override
            public void onNext(Response<ApiResponseActivate> response) {
                loading = false;
                if (!hasView()) return;
                if (hasView())
                    getView().hideLoader();

                if (isResponseSuccessful(response)) {
                    // The tutorial is marked complete before the save. onSuccess is built now with
                    // the returned user id, and Realm later calls either it or this presenter's
                    // onError.
                    PreferencesManager.setCompletedTutorial(context);
                    RealmManager.realmManager().saveUser(context, response.body().getData(), response.body().getMeta(), onSuccess(response.body().getData().getId(), context), UserTempPasswordPresenter.this);
                } else {
                    getView().showError(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                if (!hasView()) return;
                if (hasView())
                    getView().hideLoader();
                getView().showNoNetworkError(e);
            }

            @Override
            public void onComplete() {
                loading = false;
            }
        });
    }

    /**
     * Runs after Realm stores the user. With a view attached it hides the loader, passes the id to
     * sendToHomeScreen, and records the logged-in event, the login count and the user login. With
     * no view, nothing is recorded.
     */
    public Realm.Transaction.OnSuccess onSuccess(String id, Context context) {
        return () -> {
            if (!hasView()) return;
            getView().hideLoader();
            getView().sendToHomeScreen(id);
            AnalyticsHelper.formEventEngUser(AnalyticsHelper.ENGAGED_LISTENERS_EVENT, AnalyticsHelper.LOGGED_IN_EVENT);
            AnalyticsHelper.formEventEngUser(AnalyticsHelper.TOTAL_ACTIVITY_EVENT, AnalyticsHelper.LOGINS_COUNT);
            AnalyticsHelper.trackUserLogIn(context);
        };
    }
}
