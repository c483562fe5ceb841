/*
 * Resumes the permission module by calling proceed when the permission component reports that the
 * request has finished; no result is passed along.
 */
package com.galneza.controller;

import com.dordavex.rh.component.PermissionCallback;
import com.galneza.module.permission.PermissionModule;

class PermissionRequestCallback implements PermissionCallback {
    final SjyxSDK sdk;
    final PermissionModule module;

    PermissionRequestCallback(SjyxSDK sdk, PermissionModule module) {
        this.sdk = sdk;
        this.module = module;
    }

    @Override
    public void onFinished() {
        //权限请求返回后继续
        module.proceed();
    }
}
