package com.syderio.pokerkingvip;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
