/*
 * Loads the core plugin's wrapper object and gives the host proxies for the services it returns,
 * and it also answers numbered requests the wrapper sends back to the host. getCoreWrapper reads a
 * class name from the plugin package's metadata, creates that class with the plugin class loader
 * and passes this plugin to it through i(). Each getWM... method asks the wrapper's v() for an
 * object by a fixed code and wraps it with createProxy. The proxy's handler maps each interface
 * call to the public method with the same signature on that object, using lookupMethod's cache,
 * and runs it through Interceptor. The v(int, Object...) override handles the other direction,
 * sending codes 0x201 to 0x209 to provider lookups, activity launches and plugin contexts.
 */
package com.velrilio.sdk.release;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.SafeProxy;
import com.velrilio.sdk.core.api.ICoreWrapper;
import com.velrilio.sdk.core.api.IHost;
import com.velrilio.sdk.core.api.IQuickAppCheck;
import com.velrilio.sdk.core.api.IWindMillSDK;
import com.velrilio.sdk.core.api.ad.banner.IWMBannerAd;
import com.velrilio.sdk.core.api.ad.feed.IWMNativeAd;
import com.velrilio.sdk.core.api.ad.interstitial.IWMInterstitialAd;
import com.velrilio.sdk.core.api.ad.reward.IWMRewardAd;
import com.velrilio.sdk.core.api.ad.splash.IWMSplashAd;
import com.velrilio.sdk.host.Athena;
import com.velrilio.sdk.host.ICore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class CorePlugin extends ApkPlugin implements ICore, IHost {
    /**
     * Keyed first by interface hash code, then by the hash code of the method's string form.
     */
    public final Map<Integer, Map<Integer, Method>> methodCache = new HashMap<>();
    /**
     * Set once by getCoreWrapper and then reused; it stays null while the metadata class is
     * missing or cannot be loaded, so every later call tries the load again.
     */
    public ICoreWrapper coreWrapper;

    public CorePlugin(String name, String sign, String apkPath, String dexPath, ClassLoader loader,
               AssetManager assets, Resources resources, PackageInfo pkgInfo) {
        super(name, sign, apkPath, dexPath, loader, assets, resources, pkgInfo);
    }

    public final ICoreWrapper getCoreWrapper() {
        ICoreWrapper coreWrapper = this.coreWrapper;
        if (coreWrapper != null) {
            return coreWrapper;
        }
        // If any link in the package info chain is missing, loading is skipped and the current
        // field is returned, which is null unless it was set before.
        if (pkgInfo != null && pkgInfo.applicationInfo != null && pkgInfo.applicationInfo.metaData != null) {
            String clz = pkgInfo.applicationInfo.metaData.getString("key_c");
            if (clz != null) {
                try {
                    // Passing false loads the class without running its static initializer here;
                    // the initializer runs at newInstance instead, and any error it throws is
                    // caught below.
                    Class<?> clazz = Class.forName(clz, false, classLoader);
                    // The type check stops a class that does not implement ICoreWrapper from being
                    // created; such a class leaves the field null.
                    if (ICoreWrapper.class.isAssignableFrom(clazz)) {
                        this.coreWrapper = (ICoreWrapper)clazz.newInstance();
                        // Passes this plugin, also an IHost, to the new wrapper; the field is
                        // assigned first, so a throw from i() is logged but the wrapper stays
                        // cached and is returned.
                        this.coreWrapper.i(this);
                    }
                } catch (Throwable e) {
                    LogFactory.getLogger().e("Athena", () -> "CorePlugin: failed to instantiate "
                            + clz  + ": " + e);
                }
            }
        }
        return this.coreWrapper;
    }

    @Override
    public IWindMillSDK getWMSdk() {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            // The object the wrapper returns for code 0x101 is exposed as IWindMillSDK; the result
            // is null when there is no wrapper or when v() returns null, because createProxy
            // passes null through.
            Object obj = coreWrapper.v(0x101);
            return createProxy(IWindMillSDK.class, obj);
        }
        return null;
    }

    @Override
    public IWMNativeAd getWMNative() {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            // Same pattern as getWMSdk, using code 0x103 and the IWMNativeAd interface; the other
            // getters below differ only in code and interface.
            Object obj = coreWrapper.v(0x103);
            return createProxy(IWMNativeAd.class, obj);
        }
        return null;
    }

    @Override
    public IWMSplashAd getWMSplash() {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            Object obj = coreWrapper.v(0x102);
            return createProxy(IWMSplashAd.class, obj);
        }
        return null;
    }

    @Override
    public IWMRewardAd getWMReward() {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            Object obj = coreWrapper.v(0x104);
            return createProxy(IWMRewardAd.class, obj);
        }
        return null;
    }

    @Override
    public IWMInterstitialAd getWMInterstitial() {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            Object obj = coreWrapper.v(0x105);
            return createProxy(IWMInterstitialAd.class, obj);
        }
        return null;
    }

    @Override
    public IWMBannerAd getWMBanner() {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            Object obj = coreWrapper.v(0x106);
            return createProxy(IWMBannerAd.class, obj);
        }
        return null;
    }

    @Override
    public IQuickAppCheck getQuickAppCheck() {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            Object obj = coreWrapper.v(0x108);
            return createProxy(IQuickAppCheck.class, obj);
        }
        return null;
    }

    @Override
    public void report(String event, Map<String, String> args) {
        ICoreWrapper coreWrapper = getCoreWrapper();
        if (coreWrapper != null) {
            // The event and args go straight to the wrapper and its return value is ignored;
            // nothing happens when no wrapper loads.
            coreWrapper.v(0x107, event, args);
        }
    }

    /**
     * Returns null for a null object so a missing service reaches the caller as null; otherwise
     * hands iface and a handler bound to obj to SafeProxy.create.
     */
    public final <T> T createProxy(Class<T> iface, Object obj) {
        if (null == obj) {
            return null;
        }
        return SafeProxy.create(iface, new CoreInvocationHandler(this, iface, obj));
    }

    /**
     * Looks up the implementation method matching a method of the specified interface
     *
     * <p>
     *     Results are cached per interface. If not found, returns {@code null}.
     * </p>
     *
     * @param iface Interface class as host
     * @param impl Implementation class as wrapper
     * @param methodName Hash code of the interface method's string form, which includes its
     *     parameter types
     * @param argTypes Call arguments (not used for the lookup)
     *
     * @return Matching public method of the implementation class. Null if not present.
     *
     * @see CorePlugin.CoreInvocationHandler#invoke(Object, Method, Object[])
     */
    public final Method lookupMethod(Class<?> iface, Class<?> impl, int methodName, Object[] argTypes) {
        // Interface and method string hash codes are used as keys, so a collision can return a
        // method cached for a different interface or method.
        int h = iface.hashCode();
        // The map for each interface is created on first use; a miss is not cached, so a method
        // with no match on impl is scanned again on every call.
        Map<Integer, Method> methods = methodCache.get(h);
        if (methods == null) {
            methods = new HashMap<>();
            methodCache.put(h, methods);
        }
        Method method = methods.get(methodName);
        if (method != null) {
            return method;
        }

        // For an interface, getMethods also returns public methods inherited from its
        // super-interfaces, so those can match too.
        Method[] all = iface.getMethods();
        for (Method m : all) {
            // Methods are matched by the hash of their string form, so each overload is resolved
            // and cached separately.
            if (m.toString().hashCode() == methodName) {
                try {
                    // The match uses name and exact parameter types, not the interface, so impl
                    // does not need to implement iface; for example, an interface method m(String)
                    // resolves to impl's public m(String). A method with the same hash that impl
                    // lacks is skipped and the scan goes on.
                    method = impl.getMethod(m.getName(), m.getParameterTypes());
                    methods.put(methodName, method);
                    return method;
                } catch (NoSuchMethodException ignored) {}
            }
        }

        return null;
    }

    /**
     * Handler for one proxy, bound to the interface and to the object the wrapper returned for it.
     */
    private static final class CoreInvocationHandler implements InvocationHandler {
        private final Object impl;
        private final CorePlugin plugin;
        private final Class<?> iface;

        CoreInvocationHandler(CorePlugin plugin, Class<?> iface, Object impl) {
            this.impl = impl;
            this.plugin = plugin;
            this.iface = iface;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The lookup uses impl's runtime class, so the proxy works with whatever concrete type
            // the wrapper returned.
            Method m = plugin.lookupMethod(iface, impl.getClass(), method.toString().hashCode(), args);
            Object result = null;
            // When no matching method exists, the call does nothing and yields null.
            if (m != null) {
                // The Interceptor sees the call first: if peel() is true, its stored value
                // replaces the real call; otherwise the real result goes through wrap() before it
                // is returned.
                Interceptor interceptor = Interceptor.icpt(impl, m, args);
                if (interceptor.peel()) {
                    result = interceptor.value;
                } else {
                    // Method.invoke is called directly, so an exception thrown by the target
                    // arrives wrapped in InvocationTargetException.
                    result = m.invoke(impl, args);
                    result = interceptor.wrap(result);
                }
            }
            return result;
        }
    }

    @Override
    public Object v(int funId, Object... args) {
        // Arguments are cast by position, so a wrong type throws ClassCastException; unknown codes
        // return null, and most codes that take args do nothing and return null when the array is
        // too short.
        switch (funId) {
            case 0x201:
                return Athena.getInstance().getProvider();
            case 0x202:
                // Expects a context, two strings and a Boolean, in that order; they are turned
                // into a LaunchIntent and started from the context.
                if (args != null && args.length >= 4) {
                    LaunchIntent intent = new LaunchIntent((String)args[1], (String)args[2], (Boolean)args[3]);
                    AppDimens.startActivity((Context)args[0], intent);
                }
                break;
            case 0x203:
                // Returns false when args are missing, otherwise the result of
                // BindPhoneState.check for the context.
                return args != null && args.length >= 1 && BindPhoneState.check((Context)args[0]);
            case 0x204:
                if (args != null && args.length >= 2) {
                    // Creates or reuses the plugin context for args[0] under the alias args[1],
                    // through the shared PluginContextManager.
                    return PluginContextManager.getInstance().createPluginContext((Context)args[0], (String)args[1]);
                }
                return args[0];
            case 0x205:
                // Unlike AppInfo, codes 0x205 to 0x207 read the provider fresh on each call and
                // return an empty string, not null, when none is set.
                if (Athena.getInstance().getProvider() != null) {
                    return Athena.getInstance().getProvider().getAppId();
                } else {
                    return "";
                }
            case 0x206:
                if (Athena.getInstance().getProvider() != null) {
                    return Athena.getInstance().getProvider().getSdkVersion();
                } else {
                    return "";
                }
            case 0x207:
                if (Athena.getInstance().getProvider() != null) {
                    return Athena.getInstance().getProvider().getPackageName();
                } else {
                    return "";
                }
            case 0x208:
                // Like 0x202, but adds a Bundle of extras from args[4] and launch flags from
                // args[5]; a null bundle or a flag value that is not an Integer is skipped.
                if (args != null && args.length >= 6) {
                    LaunchIntent intent = new LaunchIntent((String)args[1], (String)args[2], (Boolean)args[3]);
                    Bundle bundle = (Bundle) args[4];
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    Object flags = args[5];
                    if (flags instanceof Integer) {
                        intent.addFlags((Integer) flags);
                    }
                    AppDimens.startActivity((Context)args[0], intent);
                }
                break;
            case 0x209:
                if (args != null && args.length >= 3) {
                    // Needs a context, a string and an Integer; the launcher's result is returned
                    // as is, and with fewer args the call falls through to null.
                    return PluginLauncher.launch((Context)args[0], (String)args[1], (Integer)args[2], null);
                }
                break;
        }
        return null;
    }
}
