// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.common.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class SafeProxy {
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> iface, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, handler);
    }
}
