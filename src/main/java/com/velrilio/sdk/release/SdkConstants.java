/*
 * Fixed build values for the SDK itself: package name, release build type, version name and a
 * false debug flag.
 */
package com.velrilio.sdk.release;

public final class SdkConstants {

    public static final String PACKAGE_NAME = "com.velrilio.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "5.5.5";
    public static final boolean DEBUG = false;

}
