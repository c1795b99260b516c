package com.obrilio.okey;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obrilio.okey.yuzbir";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.20.0";
    public static final int VERSION_CODE = 132;
}
