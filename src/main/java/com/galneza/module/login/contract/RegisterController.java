/*
 * Requests the register page makes; answers reach the page only between start and stop.
 */
package com.galneza.module.login.contract;

import android.app.Activity;

public interface RegisterController {

    void registerPhone(Activity activity, String username, String code, String password);

    void registerMobile(Activity activity, String username, String password);

    void sendCode(Activity activity, String phone);

    void start();

    void stop();
}
