package com.brivolio.mgd.wlssxhd;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
