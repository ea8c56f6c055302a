// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.base;

public class WMAdapterError {
    private final int code;
    private final String extraCode;
    private final String message;

    public WMAdapterError(int code, String message) { this(code, "", message); }

    public WMAdapterError(int code, String extraCode, String message) {
        this.code = code;
        this.extraCode = extraCode;
        this.message = message;
    }

    @Override
    public String toString() { return code + "(" + extraCode + "): " + message; }
}
