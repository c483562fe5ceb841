package com.galneza.controller;

/**
 * One queued popup: its type, its data, and the account it is for.
 */
class PopupItem {
    int type;
    Object data;
    String loginName;
    int delay;
}
