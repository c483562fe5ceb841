package com.dordavex.lib;

public final class R {
    private R() {
    }
}
