/*
 * Holds the process-wide Application in a singleton that is created on first use through a nested
 * holder class. wrapContext resolves the Application from a given context and falls back to
 * reflection on the running ActivityThread. Other classes, such as ApkPlugin, read the result back
 * with getApplication.
 */
package com.velrilio.sdk.release;

import android.app.Application;
import android.content.Context;

import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.ReflectionUtil;

public final class ContextWrapper2 {

    public Application application;

    public ContextWrapper2() {
    }

    public static final class SingletonHolder {
        public static final ContextWrapper2 instance = new ContextWrapper2();

        public static ContextWrapper2 getInstance() {
            return instance;
        }
    }

    public static ContextWrapper2 getInstance() {
        return SingletonHolder.instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Tries three sources in order: the context itself, then its application context, then
     * reflection. It returns whether an Application is held afterwards. If the reflective fallback
     * finds nothing, a previously stored value is kept, so the method can still return true.
     */
    public boolean wrapContext(Context context) {
        if (context instanceof Application) {
            application = (Application) context;
        } else if (context != null && context.getApplicationContext() instanceof Application) {
            application = (Application) context.getApplicationContext();
        } else {
            loadCurrentApplication();
        }


        if (application != null) {
            LogFactory.getLogger().d("Athena", () -> "ContextWrapper:wrapContext; getApplication: " + application);
            return true;
        } else {
            LogFactory.getLogger().d("Athena", () -> "ContextWrapper:wrapContext; application is null");
            return false;
        }
    }

    // Falls back to the application of the current ActivityThread via reflection
    public final void loadCurrentApplication() {
        // If either reflective lookup yields null, application is left unchanged rather than
        // cleared.
        Object activityThread = ReflectionUtil.invokeStaticMethod("android.app.ActivityThread", "currentActivityThread");
        if (activityThread != null) {
            Object contextObj = ReflectionUtil.invokeMethod(activityThread, "getApplication");
            if (contextObj != null) {
                application = (Application) contextObj;
            }
        }
    }
}
