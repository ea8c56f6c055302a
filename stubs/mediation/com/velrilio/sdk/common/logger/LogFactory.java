// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.common.logger;

import android.util.Log;

import com.velrilio.sdk.common.function.Supplier;

/** Lazy log lines to android.util.Log; debug output stays off. */
public final class LogFactory {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() { return LOGGER; }
    public static Logger getDebugger() { return LOGGER; }

    public static final class Logger {
        public boolean isDebug() { return false; }
        public void i(String tag, Supplier<String> msg) { Log.i(tag, msg.get()); }
        public void d(String tag, Supplier<String> msg) { Log.d(tag, msg.get()); }
        public void w(String tag, Supplier<String> msg) { Log.w(tag, msg.get()); }
        public void e(String tag, Supplier<String> msg) { Log.e(tag, msg.get()); }
    }
}
