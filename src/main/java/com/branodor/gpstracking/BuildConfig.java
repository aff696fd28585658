package com.branodor.gpstracking;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
