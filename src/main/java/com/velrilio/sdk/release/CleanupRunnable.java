/*
 * Wraps a CleanupTarget as a Runnable whose run() just calls the target's cleanup().
 */
package com.velrilio.sdk.release;

public class CleanupRunnable implements Runnable {

    public final CleanupTarget target;

    public CleanupRunnable(CleanupTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.cleanup();
    }
}
