/*
 * Runnable that calls the manager's saveFloatFile with the name, response body and temp path it
 * captured when it was built.
 */
package com.galneza.module.point;

import okhttp3.ResponseBody;

class SaveFloatFileTask implements Runnable {
    final FloatPointManager owner;
    final String name;
    final ResponseBody body;
    final String tempPath;

    SaveFloatFileTask(FloatPointManager owner, String name, ResponseBody body, String tempPath) {
        this.owner = owner;
        this.name = name;
        this.body = body;
        this.tempPath = tempPath;
    }

    @Override
    public void run() {
        owner.saveFloatFile(name, body, tempPath);
    }
}
