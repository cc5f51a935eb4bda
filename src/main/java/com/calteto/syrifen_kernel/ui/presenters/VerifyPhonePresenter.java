/*
 * Drives the phone verification screen: it either asks the server for a new code or sends an
 * activation request with the entered code, and reports the outcome to the attached view. Both
 * requests share one loading flag, so while either is in flight a second call to either method
 * returns at once. They also share the networkDisposable field, which terminate disposes. A
 * successful activation marks the tutorial as done and passes the returned user to
 * RealmManager.saveUser. Its success callback, built by onSuccess, sends the view home, and its
 * failure callback is this presenter's onError.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import android.content.Context;

import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.RegenerateTokenResponse;
import com.calteto.syrifen_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RegenerateAttributes;
import com.calteto.syrifen_kernel.rest.requests.RegeneratePassword;
import com.calteto.syrifen_kernel.rest.requests.RequestActivate;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateAttributes;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateData;
import com.calteto.syrifen_kernel.rest.requests.RequestRegeneratePassword;
import com.calteto.syrifen_kernel.ui.views.VerifyPhoneView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import retrofit2.Response;

public class VerifyPhonePresenter extends BasePresenter<VerifyPhoneView> implements Realm.Transaction.OnError{

    /**
     * Holds the subscription of the latest request and is overwritten by each new one, so
     * terminate can cancel only the most recent request.
     */
    private DisposableObserver networkDisposable;
    /**
     * Set before a request is sent and cleared in onNext, onError or onComplete; it guards both
     * request methods against re-entry.
     */
    private boolean loading;

    /**
     * Returns a fresh presenter on every call, not a shared one.
     */
    public static VerifyPhonePresenter getInstance() {

        return new VerifyPhonePresenter();
    }

    @Override
    void init() {

        //do nothing
    }

    @Override
    void terminate() {

        // Disposing stops the pending observer, so no callback reaches the view after teardown;
        // loading is not reset here.
        if (networkDisposable != null && !networkDisposable.isDisposed()) {

            networkDisposable.dispose();
        }
    }

    /**
     * Asks the server to send a new code to the given phone; the request body has type
     * regenerate-token, challenge type phone and the phone as uid.
     */
    public void regenerateTempPassword(final Context context, String phone) {

        if (loading) {

            return;
        }

        if (hasView()) {

            getView().showLoader();
        }

        loading = true;

        RequestRegeneratePassword requestRegeneratePassword = new RequestRegeneratePassword();

        RegeneratePassword regeneratePassword = new RegeneratePassword();
        RegenerateAttributes regenerateAttributes = new RegenerateAttributes();

        regeneratePassword.setType("regenerate-token");
        regenerateAttributes.setChallengeType("phone");
        regenerateAttributes.setUid(phone);
        regeneratePassword.setAttributes(regenerateAttributes);

        requestRegeneratePassword.setData(regeneratePassword);

        // Results are observed on the Android main thread because the callbacks touch the view.
        networkDisposable = ApiManager.regenerateTempPassword(context, requestRegeneratePassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<RegenerateTokenResponse>>() {

                    @Override
                    public void onNext(Response<RegenerateTokenResponse> response) {

                        // With no view attached this returns before clearing loading; onComplete
                        // clears it when the stream completes.
                        if (!hasView()) {

                            return;
                        }

                        loading = false;

                        getView().hideLoader();

                        if (isResponseSuccessful(response)) {

                            getView().onNewCodeSent();
                        }
                        else {
                            // HTTP 429 (too many requests) gets its own popup, 400 shows the
                            // server's error messages, and any other failure status goes to the
                            // generic error popup.
                            if(response.code()==429){
                                PopupUtils.showCloudFlareError(context);
                            }
                            else if (response.code()==400){
                                PopupUtils.showErrorsMessage(response,context);
                            }
                            else {
                                PopupUtils.showErrors(response, context);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        loading = false;

                        if (!hasView()) {

                            return;
                        }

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
     * Activates the account with the entered code; the uid is the phone from the registration
     * record stored in Realm, so that record must exist before this is called.
     */
    public void submitVerifyNumber(final Context context, String token) {

        if (loading) {

            return;
        }

        if (hasView()) {

            getView().showLoader();
        }

        loading = true;

        String uid = RealmManager.realmManager().getRequestUserRegistration().getData().getPhone();

        RequestActivate requestActivate = new RequestActivate();
        RequestActivateData data = new RequestActivateData();
        data.setType("activate");
        RequestActivateAttributes attributes = new RequestActivateAttributes();
        attributes.id = uid;
        attributes.token = token;
        data.setAttributes(attributes);
        requestActivate.setData(data);

        networkDisposable = ApiManager.activateUser(context, requestActivate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<ApiResponseActivate>>() {

                    @Override
                    public void onNext(Response<ApiResponseActivate> response) {

                        // Here loading is cleared before the view check, unlike in
                        // regenerateTempPassword.
                        loading = false;

                        if (!hasView()) {

                            return;
                        }

                        // On success the loader stays visible until the Realm save finishes and
                        // either onSuccess or onError hides it.
                        if (isResponseSuccessful(response)) {

                            PreferencesManager.setCompletedTutorial(context);
                            RealmManager.realmManager().saveUser(context,
                                    response.body().getData(),
                                    response.body().getMeta(), onSuccess(response.body().getData().getId()), VerifyPhonePresenter.this);
                        }
                        else {

                            getView().hideLoader();
                            getView().showError(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        loading = false;

                        if (!hasView()) {

                            return;
                        }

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
     * Realm failure callback for saveUser; it hides the loader left showing by submitVerifyNumber
     * and reports a database error.
     */
    @Override
    public void onError(Throwable error) {

        if (!hasView()) return;
        getView().hideLoader();
        getView().showDatabaseError(error);
    }

    /**
     * Builds the Realm success callback around the new user's id, so the view is sent home with
     * that id only after the save completes.
     */
    public Realm.Transaction.OnSuccess onSuccess(String uid) {

        return () -> {

            if (!hasView()) return;
            getView().hideLoader();
            getView().sendToHomeScreen(uid);
        };
    }
}
