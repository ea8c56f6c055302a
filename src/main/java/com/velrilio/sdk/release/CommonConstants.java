/*
 * Fixed build values for the common module: package name, release build type, two false flags and
 * version code 5.
 */
package com.velrilio.sdk.release;

public final class CommonConstants {

    public static final String PACKAGE_NAME = "com.velrilio.sdk.common";
    public static final String BUILD_TYPE = "release";
    public static final boolean ENABLED = false;
    public static final boolean DEBUG = false;
    public static final Integer VERSION_CODE = 5 ;
}
