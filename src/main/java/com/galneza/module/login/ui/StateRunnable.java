/*
 * Runnable that delivers one captured AuthState to LoginFragment.handleAuthState, so that the
 * handling can be posted to run later.
 */
package com.galneza.module.login.ui;

import com.galneza.remote.bean.AuthState;

class StateRunnable implements Runnable {
   final LoginFragment owner;
   final AuthState state;

   StateRunnable(LoginFragment owner, AuthState state) {
       this.owner = owner;
       this.state = state;
   }

   @Override
   public void run() {
       LoginFragment.handleAuthState(this.owner, this.state);
   }
}
