package com.dordavex.rh.component;

/**
 * Told when PermissionActivity has the permissions it asks for.
 */
public interface PermissionCallback {

    void onFinished();
}
