// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk;

public class WindMillError {
    private final int code;
    private final String message;

    public WindMillError(int code, String message) { this.code = code; this.message = message; }

    @Override
    public String toString() { return code + ": " + message; }
}
