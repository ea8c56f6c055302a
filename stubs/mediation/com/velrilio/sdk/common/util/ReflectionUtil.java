// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.common.util;

/** Reflective calls that give null when they fail. */
public final class ReflectionUtil {
    public static Object invokeStaticMethod(String className, String method) {
        try {
            return Class.forName(className).getMethod(method).invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, String method) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (Throwable e) {
            return null;
        }
    }
}
