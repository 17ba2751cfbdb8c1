package com.rallavel.buggle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
