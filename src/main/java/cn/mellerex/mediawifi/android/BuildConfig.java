package cn.mellerex.mediawifi.android;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
