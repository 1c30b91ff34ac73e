/*
 * Creates the TelemetryClientImpl for TelemetryClient's API. The TelemetryLoggingOptions given to
 * the TelemetryClient constructor pass through to it, along with the context, looper, settings and
 * connection listeners.
 */
package app.commonapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

final class TelemetryClientFactory extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
            Object apiOptions, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        // apiOptions must be TelemetryLoggingOptions, or this cast throws ClassCastException.
        TelemetryLoggingOptions options = (TelemetryLoggingOptions) apiOptions;
        // Unlike ApiClientFactory, this factory hands the options on to the client it builds.
        return new TelemetryClientImpl(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
    }
}
