/*
 * Resets LoginFragment's tap counter and timestamp when message 8741 arrives; onVersionTapped
 * posts it one second after each tap.
 */
package com.galneza.module.login.ui;

import android.os.Handler;
import android.os.Message;

class ClickResetHandler extends Handler {
   final LoginFragment loginFragment;

   ClickResetHandler(LoginFragment loginFragment){
       this.loginFragment=loginFragment;
   }
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 8741) {
            loginFragment.lastClickTime = 0;
            loginFragment.clickCount = 0;
        }
    }
}
