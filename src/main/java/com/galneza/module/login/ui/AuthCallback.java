/*
 * Receives the results of the one-tap auth request started by AuthRunnable and routes them back
 * into the owning LoginFragment through task.owner. Each callback first returns if the fragment
 * has no activity, because every path touches views, permissions or toasts. A failure may trigger
 * a permission request or the fallback screen, and a state update toggles the loading view and is
 * either handled at once or queued. A successful response goes to the fragment's login handler.
 */
package com.galneza.module.login.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galneza.remote.bean.AuthState;
import com.galneza.remote.bean.LoginResponse;
import com.galneza.remote.net.model.ApiResponse;
import com.galneza.utils.ShanyanManager;

class AuthCallback implements ShanyanManager.ShanyanCallback {
   final AuthRunnable task;

   AuthCallback(AuthRunnable task) {
       this.task = task;
   }

   @Override
   public void onFail(int code, String message) {
       if (this.task.owner.getActivity() == null) {
           return;
       }

       if (code == 1) {
           this.task.owner.permissionHelper.requestPermission(this.task.owner.getActivity());
       } else if (code == 2) {
           this.task.owner.showAuthFallback();
       }

       if (!TextUtils.isEmpty(message)) {
           Toast.makeText(this.task.owner.getActivity(), message, Toast.LENGTH_LONG).show();
       }

   }

   @Override
   public void onState(int state, String message, String data) {
       if (this.task.owner.getActivity() == null) {
           return;
       }

       View view;
       int visibility;
       // Visibility 8 is View.GONE and 0 is View.VISIBLE, so state 4 hides the loading view and
       // every other state shows it.
       if (state == 4) {
           view = this.task.owner.loadingView;
           visibility = 8;
       } else {
           view = this.task.owner.loadingView;
           visibility = 0;
       }

       view.setVisibility(visibility);
       AuthState authState = new AuthState();
       authState.state = state;
       authState.message = message;
       authState.data = data;
       // Only state 5 is handled immediately; all other states are appended to the tail of
       // owner.pendingStates, which keeps them in arrival order.
       if (state == 5) {
           LoginFragment.handleAuthState(this.task.owner, authState);
       } else {
           this.task.owner.pendingStates.addLast(authState);
       }

   }

   @Override
   public void onSucceed(ApiResponse<LoginResponse> response) {
       if (this.task.owner.getActivity() == null) {
           return;
       }

       LoginFragment.handleLoginResponse(this.task.owner, response);
   }
}
