/*
 * Represents a plugin package by holding its asset manager, resources, package info and a plugin
 * context. The context is obtained from PluginContextManager using the Application stored in the
 * ContextWrapper2 singleton. analyzeSelf indexes the package's activities, services, receivers,
 * providers and permissions by class name. For activities and services it also loads each class
 * through parentLoader and registers it with BindPhoneState. getActivityInfo then answers lookups
 * from the activity index.
 */
package com.velrilio.sdk.release;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.velrilio.sdk.common.logger.LogFactory;

import java.util.HashMap;
import java.util.Map;

public class ApkPlugin extends Plugin {

    public Context context;
    public AssetManager assetManager;
    public Resources resources;
    public PackageInfo packageInfo;

    public Map<String, ActivityInfo> activityInfos = new HashMap<>();
    public HashMap<String, ServiceInfo> serviceInfos = new HashMap<>();
    public HashMap<String, ActivityInfo> receiverInfos = new HashMap<>();
    public HashMap<String, ProviderInfo> providerInfos = new HashMap<>();
    public HashMap<String, PermissionInfo> permissionInfos = new HashMap<>();

    public ApkPlugin(String dexPath, String apkPath, String odexPath, String libraryPath, ClassLoader parentLoader,
                     AssetManager assetManager, Resources resources, PackageInfo packageInfo) {
        // Chains to the short constructor first, so pluginType is already set before the fields
        // below are filled.
        this(dexPath, apkPath, odexPath, libraryPath, parentLoader);

        this.packageInfo = packageInfo;
        this.assetManager = assetManager;
        this.resources = resources;

        // The context is built last, after packageInfo, assetManager and resources have been
        // assigned on this. The Application passed in is whatever ContextWrapper2.wrapContext last
        // stored, and it is null if that was never called.
        ContextWrapper2 contextWrapper = ContextWrapper2.getInstance();
        PluginContextManager contextManager = PluginContextManager.ContextManagerHolder.getInstance();
        context = contextManager.getPluginContext(contextWrapper.getApplication(), this);
    }

    public ApkPlugin(String dexPath, String apkPath, String odexPath, String libraryPath, ClassLoader parentLoader) {
        super(dexPath, apkPath, odexPath, libraryPath, parentLoader);
        pluginType = 0;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public Resources getResources() {
        return resources;
    }

    public Context getContext() {
        return context;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPackageName() {
        // Returns an empty string rather than null when no package info was supplied, for example
        // when the instance was built with the five-argument constructor.
        return packageInfo != null ? packageInfo.packageName : "";
    }

    @Override
    public void analyzeSelf() {
        // Without package info nothing is indexed, so every map stays empty and getActivityInfo
        // returns null for any name.
        if (packageInfo == null) {
            LogFactory.getLogger().e("Athena", () -> "ApkPlugin:analyzerSelf; error: packageInfo is null: " + this);
            return;
        }
        if (packageInfo.activities != null) {
            for (ActivityInfo activityInfo : packageInfo.activities) {
                // The activity is indexed before its class lookup, so getActivityInfo still
                // returns it even if its class cannot be found. A repeated name overwrites the
                // earlier entry.
                activityInfos.put(activityInfo.name, activityInfo);
                try {
                    // Passing false loads the class from parentLoader without running its static
                    // initialisers. The manifest launch mode and screen orientation are passed
                    // along at registration.
                    Class<?> clazz = Class.forName(activityInfo.name, false, parentLoader);
                    BindPhoneState.registerActivity(activityInfo.name,activityInfo.launchMode,activityInfo.screenOrientation,clazz);
                } catch (ClassNotFoundException e) {
                    // The stack trace is printed only in debug mode, but the error is always
                    // logged and the loop carries on with the next component.
                    if (LogFactory.getDebugger().isDebug()) {
                        e.printStackTrace();
                    }
                    LogFactory.getLogger().e("Athena", () -> "ApkPlugin:analyzerSelf; error: activity is null: " + activityInfo.name);
                }
            }
        }
        if (packageInfo.services != null) {
            for (ServiceInfo serviceInfo : packageInfo.services) {
                serviceInfos.put(serviceInfo.name, serviceInfo);
                try {
                    Class<?> clazz = Class.forName(serviceInfo.name, false, parentLoader);
                    BindPhoneState.registerService(serviceInfo.name,clazz);
                } catch (ClassNotFoundException e) {
                    if (LogFactory.getDebugger().isDebug()) {
                        e.printStackTrace();
                    }
                    LogFactory.getLogger().e("Athena", () -> "ApkPlugin:analyzerSelf; error: service is null: " + serviceInfo.name);
                }
            }
        }

        // Receivers, providers and permissions are only indexed by name, with no class loading or
        // registration.
        if (packageInfo.receivers != null) {
            for (ActivityInfo receiverInfo : packageInfo.receivers) {
                receiverInfos.put(receiverInfo.name, receiverInfo);
            }
        }

        if (packageInfo.providers != null) {
            for (ProviderInfo providerInfo : packageInfo.providers) {
                providerInfos.put(providerInfo.name, providerInfo);
            }
        }

        if (packageInfo.permissions != null) {
            for (PermissionInfo permissionInfo : packageInfo.permissions) {
                permissionInfos.put(permissionInfo.name, permissionInfo);
            }
        }
    }

    /**
     * Looks up by the fully qualified class name as it appears in the package info. Returns null
     * for unknown names or before analyzeSelf has run.
     */
    public ActivityInfo getActivityInfo(String className) {
        return activityInfos.get(className);
    }
}
