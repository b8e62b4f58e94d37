package com.syretor.window;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
