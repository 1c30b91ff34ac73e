/*
 * Watchdog thread that starts itself on construction and waits up to timeoutMillis on a one-count
 * latch. If nothing counts the latch down in time, or the wait is interrupted, it notifies the
 * client of the timeout and sets timedOut.
 */
package app.ads;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutThread extends Thread {
    /**
     * Held weakly so a pending watchdog does not keep the client reachable; once it is collected,
     * onTimeout does nothing and timedOut stays false.
     */
    private final WeakReference clientRef;
    private final long timeoutMillis;
    final CountDownLatch latch;
    boolean timedOut;

    public TimeoutThread(AdsClient adsClient, long timeoutMillis) {
        super();
        this.clientRef = new WeakReference(adsClient);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        start();
    }

    private final void onTimeout() {
        AdsClient adsClient = (AdsClient) this.clientRef.get();
        if (adsClient != null) {
            adsClient.notifyTimeout();
            this.timedOut = true;
        }
    }

    @Override
    public final void run() {
        try {
            if (!this.latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS)) {
                onTimeout();
            }
        } catch (InterruptedException e) {
            onTimeout();
        }
    }
}
