package com.quarefen.totalbell;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
