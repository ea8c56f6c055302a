package com.velrilio.sdk.release;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the plugin activities and services found by ApkPlugin.analyzeSelf, and the check
 * that the host app declares every registered activity in its manifest.
 */
public final class BindPhoneState {

    /**
     * Keyed by class name, so registering the same name again replaces the earlier class.
     */
    public static final Map<String, Class<?>> activities = new HashMap<>();
    public static final Map<String, Class<?>> services = new HashMap<>();

    private BindPhoneState() {
    }

    public static void registerActivity(String name, int launchMode, int screenOrientation, Class<?> clazz) {
        activities.put(name, clazz);
    }

    public static void registerService(String name, Class<?> clazz) {
        services.put(name, clazz);
    }

    /** False when the manifest lacks a registered activity, so a launch would fail. */
    public static boolean check(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stops at the first activity the manifest lacks. An empty registry passes.
        for (String name : activities.keySet()) {
            try {
                // ComponentName(context, name) takes the host's package name, so only activities
                // the host app declares are found.
                pm.getActivityInfo(new ComponentName(context, name), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
