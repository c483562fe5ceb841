package com.galneza.common;

/**
 * The game's listener for a logout started from the SDK's pages.
 */
public interface UserApiListenerInfo {

    void onLogout(Object obj);
}
