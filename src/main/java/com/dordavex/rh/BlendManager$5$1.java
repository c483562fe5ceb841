/*
 * Handles the result of a login API call using the LoginState it was built with, which supplies
 * the manager, context, callback and listener. An RHUserInfo with isResult true, while
 * manager.entries is non-empty, goes to SdkManager.handleLoginSuccess.
 */
package com.dordavex.rh;

import com.dordavex.rh.entity.RHUserInfo;
import com.galneza.common.ApiListenerInfo;

class BlendManager$5$1 extends ApiListenerInfo {
   final LoginState callbackState;

   BlendManager$5$1(LoginState state) {
      this.callbackState = state;
   }

   @Override
   public void onSuccess(Object result) {
      // Null, other types, a false result and a null or empty entries list all report the same
      // failure, code 1021-1.
      if(result != null && result instanceof RHUserInfo) {
         RHUserInfo info = (RHUserInfo)result;
         if(!info.isResult()) {
            this.callbackState.manager.reportFailure("登录失败", "1021-1", this.callbackState.listener);
         } else {
            if(this.callbackState.manager.entries == null || this.callbackState.manager.entries.size() == 0) {
               this.callbackState.manager.reportFailure("登录失败", "1021-1", this.callbackState.listener);
               return;
            }

            SdkManager.handleLoginSuccess(this.callbackState.manager, this.callbackState.context, this.callbackState.callback, info);
         }
      } else {
         this.callbackState.manager.reportFailure("登录失败", "1021-1", this.callbackState.listener);
      }

   }
}
