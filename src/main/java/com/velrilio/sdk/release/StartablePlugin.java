/*
 * Plugin subclass that sets mode to 1 in its constructor and whose start() does nothing.
 */
package com.velrilio.sdk.release;

public class StartablePlugin extends Plugin {

    public StartablePlugin(String name, String sign, String apkPath, String dexPath, ClassLoader loader) {
        super(name, sign, apkPath, dexPath, loader);
        this.mode = 1;
    }

    @Override
    public void start() {

    }
}
