package com.syderio.pokerking;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
