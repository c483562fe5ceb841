/*
 * Sends the login page's password and cid requests through ApiClient and reports each answer back
 * to the LoginView given at construction. Every request's subscription goes into one
 * CompositeSubscription, which detachView cancels as a whole.
 */
package com.galneza.module.login.presenter;

import android.app.Activity;

import com.galneza.module.login.contract.LoginPresenter;
import com.galneza.module.login.contract.LoginView;
import com.galneza.remote.ApiClient;
import com.galneza.remote.bean.LoginResponse;
import com.galneza.remote.bean.TokenResponse;
import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.user.LoginInfo;

import rx.subscriptions.CompositeSubscription;

/**
 * The login page's requests; answers reach the page until it is detached.
 */
public class LoginPageBinder implements LoginPresenter {
    private final LoginView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public LoginPageBinder(LoginView view) {
        this.view = view;
        // Registers itself with the view, so constructing the binder is all the wiring the page
        // needs.
        view.setPresenter(this);
    }

    @Override
    public void login(Activity activity, LoginInfo info, String username, String password) {
        subscriptions.add(ApiClient.getInstance().login(username, password)
                .subscribe(new ApiSubscriber<LoginResponse>("POST", ApiClient.LOGIN) {
                    @Override
                    public void onError(Throwable e) {
                        // Only the throwable's message reaches the page, and for some exceptions
                        // that message is null.
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse<LoginResponse> response) {
                        view.onLoginSuccess(response);
                    }
                }));
    }

    @Override
    public void loginByCid(Activity activity, LoginInfo info, String cid, String cidToken) {
        subscriptions.add(ApiClient.getInstance().cidToken(cid, cidToken)
                .subscribe(new ApiSubscriber<TokenResponse>("POST", ApiClient.CID_TOKEN) {
                    @Override
                    public void onError(Throwable e) {
                        // A failed cid exchange goes to its own callback, separate from the
                        // showError used by password login.
                        view.onTokenFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse<TokenResponse> response) {
                        view.onTokenSuccess(response);
                    }
                }));
    }

    @Override
    public void detachView() {
        // Unsubscribing a CompositeSubscription is final: later requests are cancelled as soon as
        // they are added, so a binder cannot be reused after detach.
        subscriptions.unsubscribe();
    }
}
