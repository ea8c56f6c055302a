package com.velrilio.sdk.release;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Launches a plugin activity by class name, for a result when a request code is given.
 */
public final class PluginLauncher {

    private PluginLauncher() {
    }

    /** Returns whether the activity was started. */
    public static Object launch(Context context, String className, Integer requestCode, Bundle options) {
        LaunchIntent intent = new LaunchIntent(context.getPackageName(), className, false);
        if (options != null) {
            intent.putExtras(options);
        }
        try {
            if (requestCode != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!AppDimens.startActivity(context, intent)) return false;
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
