/*
 * Singleton registry that maps a class to one service object, backed by a ConcurrentHashMap so
 * registration and lookup can run on different threads.
 */
package com.velrilio.sdk.release;

import com.velrilio.sdk.common.registry.IHub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceHub implements IHub {

    public final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public ServiceHub() {

    }

    public static final class ServiceHubHolder {
        public static final ServiceHub INSTANCE = new ServiceHub();

        public static ServiceHub getInstance() {
            return INSTANCE;
        }
    }

    public static IHub getInstance() {
        return ServiceHubHolder.getInstance();
    }

    @Override
    public <T> T getOrDefault(Class<T> key, T defaultValue) {
        // A null key throws NullPointerException from ConcurrentHashMap; an absent key yields
        // defaultValue.
        if  (services.containsKey(key)) {
            Object o = services.get(key);
            if (o != null) {
                return (T)o;
            }
        }
        return defaultValue;
    }

    @Override
    public  <T> void register(Class<T> key, T service) {
        // Registering the same key again replaces the earlier service, and a null service throws
        // NullPointerException.
        services.put(key, service);
    }
}
