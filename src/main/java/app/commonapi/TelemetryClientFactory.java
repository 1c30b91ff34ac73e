package app.commonapi;

import android.content.Context;
import android.os.Looper;

import apisupport.ConnectionCallbacks;
import apisupport.OnConnectionFailedListener;
import clients.ClientSettings;
import clients.TelemetryOptions;
import googleapi.ApiClient;

final class TelemetryClientFactory extends ApiClient.ClientBuilderFactory {

    @Override
    public final ApiClient.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
            Object apiOptions, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        // apiOptions must be TelemetryOptions, or this cast throws ClassCastException.
        TelemetryOptions options = (TelemetryOptions) apiOptions;
        // Unlike ApiClientFactory, the options are passed on to the client.
        return new TelemetryClientImpl(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
    }
}
