package com.velrilio.sdk.release;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.res.Resources;

/**
 * Context a plugin runs in: the client's base context with the plugin's package name, resources and
 * class loader.
 */
public class PluginBaseContext extends ContextWrapper {

    public final String packageName;
    public Resources resources;
    public ClassLoader classLoader;
    public MutableContextWrapper wrapper;

    public PluginBaseContext(Context client, MutableContextWrapper wrapper, String packageName, Resources resources, ClassLoader classLoader) {
        // The wrapper, not the client, becomes the base. Every null fallback below reads through
        // whatever the wrapper currently wraps.
        super(wrapper);
        this.wrapper = wrapper;
        this.packageName = packageName;
        this.resources = resources;
        this.classLoader = classLoader;
    }

    /** The innermost context under any wrappers. */
    public static Context baseContextOf(Context context) {
        // Stops at the first context that is not a wrapper or has a null base. A non-wrapper comes
        // back unchanged.
        while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Each override falls back to the wrapped context when the plugin's value is null, which is
     * also the state after destroy().
     */
    @Override
    public String getPackageName() {
        return packageName != null ? packageName : super.getPackageName();
    }

    @Override
    public Resources getResources() {
        return resources != null ? resources : super.getResources();
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader != null ? classLoader : super.getClassLoader();
    }

    /** Drops the plugin's resources and loader; calls after this see the client's own. */
    public void destroy() {
        resources = null;
        classLoader = null;
    }
}
