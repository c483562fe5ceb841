package com.galneza.controller;

import com.galneza.component.PermissionActivity;
import com.galneza.module.permission.PermissionModule;

class PermissionRequestCallback implements PermissionActivity.RequestListener {
    final SjyxSDK sdk;
    final PermissionModule module;

    PermissionRequestCallback(SjyxSDK sdk, PermissionModule module) {
        this.sdk = sdk;
        this.module = module;
    }

    /**
     * Resumes the permission module once the permission activity reports back.
     */
    @Override
    public void onRequestCallback() {
        //权限请求返回后继续
        module.proceed();
    }
}
