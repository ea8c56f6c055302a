package com.velrilio.sdk.release;

import android.content.Intent;

/**
 * Intent for a plugin activity, named by package and class; newTask starts it in a task of its own.
 */
public class LaunchIntent extends Intent {

    public LaunchIntent(String packageName, String className, Boolean newTask) {
        setClassName(packageName, className);
        // Boolean.TRUE.equals treats null as false, so a null newTask never adds the flag.
        if (Boolean.TRUE.equals(newTask)) {
            addFlags(FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
