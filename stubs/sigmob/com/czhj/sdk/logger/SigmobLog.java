// Stand-in for the Sigmob common library (not served here): only the members the project calls.
package com.czhj.sdk.logger;

import android.util.Log;

public final class SigmobLog {
    public static void i(String message) { Log.i("SigmobLog", message); }
    public static void e(String message) { Log.e("SigmobLog", message); }
}
