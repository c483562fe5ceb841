package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos2d-x JS bridge: there is no JS engine here, so each script that the game's
 * JS would receive is recorded, for the start and the tests to read, and logged.
 */
public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        scripts.add(script);
        Log.i("Cocos2dxJavascript", script);
    }

    public static List<String> getScripts() {
        return scripts;
    }
}
