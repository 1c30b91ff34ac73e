/*
 * Builds the CommonClient behind CommonApi.API when a GoogleApiClient connects to that API.
 * CommonApi holds the single instance.
 */
package app.commonapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class ApiClientFactory extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
            Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    	// apiOptions must be Api.ApiOptions.NoOptions, or this cast throws ClassCastException.
    	Api.ApiOptions.NoOptions options = (Api.ApiOptions.NoOptions) apiOptions;
        // The client gets the caller's context, looper, settings and both connection listeners.
        return new CommonClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
