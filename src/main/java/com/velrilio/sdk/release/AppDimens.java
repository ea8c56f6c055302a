package com.velrilio.sdk.release;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.common.logger.LogFactory;

/**
 * Starts plugin activities for the SDK core.
 */
public final class AppDimens {

    private AppDimens() {
    }

    /** A context that is not an Activity needs a new task to start one. Returns whether it started. */
    public static boolean startActivity(Context context, LaunchIntent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(LaunchIntent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            LogFactory.getLogger().e("Athena", () -> "AppDimens:startActivity; error: " + e);
            return false;
        }
    }
}
