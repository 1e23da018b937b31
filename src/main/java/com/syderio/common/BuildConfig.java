package com.syderio.common;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
