package com.selvomex.gistech.android.cake;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
