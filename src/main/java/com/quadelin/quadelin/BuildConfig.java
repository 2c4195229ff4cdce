package com.quadelin.quadelin;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
