package com.telmetec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
