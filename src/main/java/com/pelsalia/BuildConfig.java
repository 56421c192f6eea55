package com.pelsalia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.masterlearncpp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "masterlearncpp";
    public static final int VERSION_CODE = 33;
    public static final String VERSION_NAME = "5.7.0";
}
