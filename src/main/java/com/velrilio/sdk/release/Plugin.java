package com.velrilio.sdk.release;

import android.content.pm.PackageInfo;

/**
 * A plugin of the SDK: its name, signature and paths, and the class loader its classes come from.
 */
public class Plugin {

    public final String name;
    public final String sign;
    public final String apkPath;
    public final String dexPath;
    /** 0 for an APK plugin. */
    public int pluginType;
    /** 1 when the plugin can be started. */
    public int mode;
    public ClassLoader parentLoader;
    public ClassLoader classLoader;
    /**
     * Null until a caller assigns it. Nothing in this class fills it.
     */
    public PackageInfo pkgInfo;

    /**
     * Name, signature and paths are fixed here. Type, mode, loaders and package info stay mutable
     * after construction.
     */
    public Plugin(String name, String sign, String apkPath, String dexPath, ClassLoader parentLoader) {
        this.name = name;
        this.sign = sign;
        this.apkPath = apkPath;
        this.dexPath = dexPath;
        this.parentLoader = parentLoader;
        // Plugin classes ship inside the app here, so they load through the parent loader.
        this.classLoader = parentLoader;
    }

    public String getName() {
        return name;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /** Reads the plugin's own components; nothing to read for a bare plugin. */
    public void analyzeSelf() {
    }

    /**
     * Does nothing for this plugin type.
     */
    public void start() {
    }
}
