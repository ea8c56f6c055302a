// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

/** A custom network's init class, created by class name and told to start its SDK. */
public abstract class WMCustomAdapterProxy {
    /** Set by the host: receives each callback by name with its arguments. */
    public BiConsumer<String, Object[]> events;

    public abstract int baseOnToBidCustomAdapterVersion();
    public abstract String getNetworkSdkVersion();
    public abstract int getAdapterSdkVersion();
    public abstract void initializeADN(Context context, Map<String, Object> config);
    public abstract void notifyPrivacyStatusChange();

    public String getChannelAppId() { return null; }

    public void callInitBefore(Object configBuilder) { report("callInitBefore", configBuilder); }
    public void callInitSuccess() { report("callInitSuccess"); }
    public void callInitFail(int code, String message) { report("callInitFail", code, message); }

    private void report(String name, Object... args) {
        if (events != null) events.accept(name, args);
    }
}
