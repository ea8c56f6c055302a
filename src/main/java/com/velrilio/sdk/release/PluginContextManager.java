/*
 * Creates plugin-aware Context wrappers and caches them by client context and plugin alias, so
 * repeated requests get the same object. Both creation paths build a key, return a cached context
 * that is still alive, drop an entry whose context was collected, and otherwise build a
 * PluginBaseContext that carries a plugin's resources and class loader. Entries are held through
 * weak references, so the map does not keep a plugin context alive; release removes an entry and
 * destroys its context if it is still alive. The map is a plain HashMap shared through the
 * singleton.
 */
package com.velrilio.sdk.release;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.content.res.Resources;
import android.text.TextUtils;

import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.host.PluginManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class PluginContextManager {

    public final Map<String, WeakReference<Context>> contexts = new HashMap<>();

    public PluginContextManager() {
    }

    public static final class ContextManagerHolder {
        public static final PluginContextManager INSTANCE = new PluginContextManager();

        public static PluginContextManager getInstance() {
            return INSTANCE;
        }
    }

    public static PluginContextManager getInstance() {
        return ContextManagerHolder.getInstance();
    }

    public Context getPluginContext(Context clientContext, ApkPlugin plugin) {
        if (clientContext == null || plugin == null) {
            return clientContext;
        }
        // getPluginContext keys on the application context, so all client contexts of one app
        // share one plugin context per plugin; createPluginContext keys on the exact context it is
        // given.
        clientContext = clientContext.getApplicationContext();
        String key = buildKey(clientContext, plugin.getName());
        if (contexts.containsKey(key)) {
            WeakReference<Context> ref = contexts.get(key);
            Context context = ref != null ? ref.get() : null;
            if (context != null) {
                return context;
            }
            contexts.remove(key);
        }
        // Here the package name comes from the plugin, while createPluginContext uses the client's
        // package name.
        PluginContext pluginContext = new PluginContext(clientContext, plugin.getPackageName(), plugin.getResources(), plugin.getClassLoader());
        contexts.put(key, new WeakReference<Context>(pluginContext));
        return pluginContext;
    }

    // 拼出来的key = 插件名 + 客户端context的identityHashCode, 保证：
    // 1. 防止客户端重复调用创建相同的插件context
    // 2. 当客户端释放context时, 找到创建的插件context, 及时释放内部资源
    public final String buildKey(Context clientContext, String pluginAlias) {
        // Example: the alias "core" and an identity hash of 12345 give the key "core-12345".
        return String.format("%s-%d", pluginAlias, System.identityHashCode(clientContext));
    }

    public void release(Context clientContext, String pluginAlias) {
        if (clientContext == null || TextUtils.isEmpty(pluginAlias)) {
            return;
        }
        String key = buildKey(clientContext, pluginAlias);
        // The entry is removed even if its context was already collected; only a PluginBaseContext
        // that is still alive gets destroyed.
        WeakReference<Context> ref = contexts.remove(key);
        Context context = ref != null ? ref.get() : null;
        if (context instanceof PluginBaseContext) {
            ((PluginBaseContext)context).destroy();
        }
    }

    public Context createPluginContext(Context clientContext, String pluginAlias) {
        if (clientContext == null || TextUtils.isEmpty(pluginAlias)) {
            return clientContext;
        }
        // A context that is already a plugin context is returned as is, so passing one back in
        // does not nest wrappers.
        if (clientContext instanceof PluginBaseContext) {
            return clientContext;
        }
        String key = buildKey(clientContext, pluginAlias);
        if (contexts.containsKey(key)) {
            WeakReference<Context> ref = contexts.get(key);
            Context context = ref != null ? ref.get() : null;
            if (context != null) {
                return context;
            }
            contexts.remove(key);
        }
        try {
            // The plugin registered under the alias must be an ApkPlugin; any other type throws
            // ClassCastException, which is caught below and leads to the client context being
            // returned.
            ApkPlugin plugin = (ApkPlugin) PluginManager.PluginManagerHolder.getInstance().getPlugin(pluginAlias);
            if (plugin != null) {
                String packageName = clientContext.getPackageName();
                Resources resources = plugin.getResources();
                ClassLoader classLoader = plugin.getClassLoader();
                // The base is a MutableContextWrapper around baseContextOf(clientContext), so the
                // underlying context can be swapped later.
                MutableContextWrapper wrapper = new MutableContextWrapper(PluginBaseContext.baseContextOf(clientContext));
                Context pluginContext = new PluginBaseContext(clientContext, wrapper, packageName, resources, classLoader);
                contexts.put(key, new WeakReference<Context>(pluginContext));
                return pluginContext;
            }
        } catch (Throwable e) {
            if (LogFactory.getDebugger().isDebug()) e.printStackTrace();
        }
        // Falls back to the client context when the alias is unknown or creation fails.
        return clientContext;
    }

    /**
     * Variant used by getPluginContext; it builds its own MutableContextWrapper around
     * baseContextOf(base).
     */
    public static final class PluginContext extends PluginBaseContext {
        public PluginContext(Context base, String packageName, Resources resources, ClassLoader loader) {
            super(base, new MutableContextWrapper(baseContextOf(base)), packageName, resources, loader);
        }
    }
}
