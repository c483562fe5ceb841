/*
 * Main-looper handler for the popup queue. A process-queue message tries the next queued item. Any
 * other message whose obj is a PopupItem is shown directly, skipping the queue and its busy check.
 */
package com.galneza.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PopupHandler extends Handler {
    final PopupQueue owner;
    PopupHandler(PopupQueue owner, Looper l) {
        super(l);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        //处理下一个
        if (msg.what == PopupQueue.MESSAGE_PROCESS_QUEUE) {
            owner.processNext();
        } else if (msg.obj instanceof PopupItem) {
            owner.dispatch((PopupItem) msg.obj);
        }
    }
}
