/*
 * Runs one telemetry upload on the connected client. accept sends the stored data to the remote
 * service, then completes the task's completion source with a null result.
 */
package app.commonapi;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryWriter implements RemoteCall {
    public final TelemetryData telemetryData;

    public TelemetryWriter(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object client, Object completionSource) throws RemoteException {
        TelemetryData data = telemetryData;
        BaseGmsClient gmsClient = (TelemetryClientImpl) client;
        TaskCompletionSource source = (TaskCompletionSource) completionSource;
        int version = TelemetryClient.VERSION;
        ((ITelemetryService) gmsClient.getService()).logTelemetry(data);
        // Reached only when logTelemetry returns. A RemoteException from it propagates out of
        // accept before this line runs.
        source.setResult(null);
    }
}
