package com.jalnovo.musicpad;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.jalnovo.musicpad";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.5";
    public static final int VERSION_CODE = 6;
}
