// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.common.util;

/** Number parsing of map values; a missing or bad value throws. */
public final class NumberUtils {
    public static int parseInt(Object value) { return (int) parseDouble(value); }
    public static long parseLong(Object value) { return (long) parseDouble(value); }
    public static double parseDouble(Object value) { return Double.parseDouble(String.valueOf(value).trim()); }
}
