// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class UIUtils {
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static float px2dip(Context context, float px) { return px / context.getResources().getDisplayMetrics().density; }

    public static int dp2px(Context context, float dp) { return Math.round(dp * context.getResources().getDisplayMetrics().density); }
}
