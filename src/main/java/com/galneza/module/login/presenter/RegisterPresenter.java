/*
 * Sends the register page's phone registration, plain registration and code requests through
 * ApiClient and reports each answer to the RegisterView given at construction. Each request's
 * subscription joins one CompositeSubscription. stop cancels all in-flight requests so no answer
 * reaches the page, and start installs a fresh set so later requests work again. Calls made
 * between stop and start are cancelled as soon as they are added.
 */
package com.galneza.module.login.presenter;

import android.app.Activity;

import com.galneza.module.login.contract.RegisterController;
import com.galneza.module.login.contract.RegisterView;
import com.galneza.remote.ApiClient;
import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.remote.callback.response.ResponseData;

import java.util.HashMap;

import rx.subscriptions.CompositeSubscription;

/**
 * The register page's requests, answered to the page between start and stop.
 */
public class RegisterPresenter implements RegisterController {
    private final RegisterView view;
    /**
     * Not final, because start swaps in a new set after stop.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public RegisterPresenter(RegisterView view) {
        this.view = view;
        view.setController(this);
    }

    /**
     * A phone that has accounts already is answered with them, to log in with one.
     */
    @Override
    public void registerPhone(Activity activity, final String username, String code, final String password) {
        subscriptions.add(ApiClient.getInstance().registerPhone(username, code, password)
                .subscribe(new ApiSubscriber<HashMap<String, Object>>("POST", ApiClient.REGISTER_PHONE) {
                    @Override
                    public void onError(Throwable e) {
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse<HashMap<String, Object>> response) {
                        // Data with an accounts key goes to the dialog whole; no data, or no such
                        // key, counts as a new registration with the typed credentials.
                        if (response.getData() != null && response.getData().containsKey("accounts")) {
                            view.showPhoneDialog(response.getData());
                        } else {
                            view.onRegisterSuccess(username, password);
                        }
                    }
                }));
    }

    @Override
    public void registerMobile(Activity activity, final String username, final String password) {
        subscriptions.add(ApiClient.getInstance().register(username, password)
                .subscribe(new ApiSubscriber<ResponseData>("POST", ApiClient.REGISTER) {
                    @Override
                    public void onError(Throwable e) {
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse<ResponseData> response) {
                        // The response body is not read; success reports back the username and
                        // password the page sent.
                        view.onRegisterSuccess(username, password);
                    }
                }));
    }

    @Override
    public void sendCode(Activity activity, final String phone) {
        subscriptions.add(ApiClient.getInstance().sendCode(phone)
                .subscribe(new ApiSubscriber<String>("POST", ApiClient.SEND_CODE) {
                    @Override
                    public void onError(Throwable e) {
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse<String> response) {
                        // The page gets the phone it asked for and the server's data string to
                        // start its countdown with.
                        view.startCountdown(phone, response.getData());
                    }
                }));
    }

    @Override
    public void start() {
        // An unsubscribed set would cancel every request added to it, so it is replaced; a live
        // set is kept, which makes repeated start calls harmless.
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
    }

    @Override
    public void stop() {
        subscriptions.unsubscribe();
    }
}
