package com.velrilio.sdk.release;

import java.lang.reflect.Method;

/**
 * A hook around one proxied core call: it may answer the call itself (peel and value) or wrap the
 * real result. Calls pass straight through unless a hook is set for the method.
 */
public final class Interceptor {

    public Object value;
    private final boolean answered;

    private Interceptor(boolean answered, Object value) {
        this.answered = answered;
        this.value = value;
    }

    /**
     * Every interceptor built here has answered false and a null value, so peel() is false and the
     * real call always proceeds.
     */
    public static Interceptor icpt(Object impl, Method method, Object[] args) {
        return new Interceptor(false, null);
    }

    public boolean peel() {
        return answered;
    }

    /**
     * Hands the real result back unchanged.
     */
    public Object wrap(Object result) {
        return result;
    }
}
