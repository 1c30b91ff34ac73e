/*
 * Fails a pending Tasks API result with IOException TIMEOUT. trySetException returns false if the
 * task already completed, so No response is logged only when the timeout actually took effect.
 */
package rpc.messenger;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public final class TimeoutTask implements Runnable {
    public final TaskCompletionSource completionSource;

    public TimeoutTask(TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        IOException timeoutException = new IOException("TIMEOUT");
        if (this.completionSource.trySetException(timeoutException)) {
            Log.w("Rpc", "No response");
        }
    }
}
