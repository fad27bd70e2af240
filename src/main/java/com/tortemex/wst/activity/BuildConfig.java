package com.tortemex.wst.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
