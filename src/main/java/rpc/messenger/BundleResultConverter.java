/*
 * Continuation singleton that unwraps a finished Tasks API task into its Bundle result, or turns a
 * failed task into an IOException.
 */
package rpc.messenger;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class BundleResultConverter implements Continuation {
    public static final BundleResultConverter INSTANCE = new BundleResultConverter();

    private BundleResultConverter() {
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) throws IOException {
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        // Debug output appears only when the Rpc tag allows it. The thrown IOException carries
        // SERVICE_NOT_AVAILABLE and the task's exception as its cause, so dependent tasks fail
        // with it.
        if (Log.isLoggable("Rpc", 3)) {
            Log.d("Rpc", "Error making request: ".concat(String.valueOf(task.getException())));
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
