package com.galneza.common;

import com.galneza.utils.Logger;

/**
 * The game's listener for SDK results (login, payment); subclasses call super first.
 */
public class ApiListenerInfo {

    public void onSuccess(Object obj) {
        Logger.debug("onSuccess " + obj);
    }
}
