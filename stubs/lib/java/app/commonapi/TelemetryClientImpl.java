// Stand-in for play-services-base's obfuscated client-telemetry client (common.internal.service.zap, a
// GmsClient); only the members used here. The options are accepted but not forwarded to the service.
package app.commonapi;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

final class TelemetryClientImpl extends GmsClient<ITelemetryService> {
    /** Service id of the client-telemetry service. */
    TelemetryClientImpl(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions options,
            ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // The options are dropped here, unlike the library's telemetry client, which keeps them
        // and hands them to the service as the extra arguments of its service request
        // (getGetServiceRequestExtraArgs).
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected ITelemetryService createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(ITelemetryService.DESCRIPTOR);
        return local instanceof ITelemetryService ? (ITelemetryService) local : new ITelemetryService.Proxy(binder);
    }

    @Override
    protected String getServiceDescriptor() {
        return ITelemetryService.DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }
}
