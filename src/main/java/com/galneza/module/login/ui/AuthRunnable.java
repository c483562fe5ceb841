/*
 * Runnable that, while the fragment still has an activity, asks ShanyanManager for auth permission
 * with an AuthCallback tied back to this task.
 */
package com.galneza.module.login.ui;

import com.galneza.utils.ShanyanManager;

class AuthRunnable implements Runnable {
   final LoginFragment owner;

   AuthRunnable(LoginFragment owner) {
       this.owner = owner;
   }

   @Override
   public void run() {
       if (this.owner.getActivity() == null) {
           return;
       }

       ShanyanManager.getInstance().permissionForAuth(this.owner.getActivity(), new AuthCallback(this));
   }
}
