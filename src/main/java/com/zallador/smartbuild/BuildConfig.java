package com.zallador.smartbuild;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zallador.smartbuild";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 56;
    public static final String VERSION_NAME = "1.5.6";
}
