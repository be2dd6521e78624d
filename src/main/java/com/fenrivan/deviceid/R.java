package com.fenrivan.deviceid;

public final class R {
    private R() {
    }
}
