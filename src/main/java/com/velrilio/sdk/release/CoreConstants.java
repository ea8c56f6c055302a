/*
 * Fixed build values for the core API module: package name, release build type, version name and a
 * false debug flag.
 */
package com.velrilio.sdk.release;

public final class CoreConstants {

    public static final String PACKAGE_NAME = "com.velrilio.sdk.core.api";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.1.3";
    public static final boolean DEBUG = false;
}
