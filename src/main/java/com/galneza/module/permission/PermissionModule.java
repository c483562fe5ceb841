package com.galneza.module.permission;

/**
 * Work that waits for the SDK's permissions.
 */
public interface PermissionModule {

    void proceed();
}
