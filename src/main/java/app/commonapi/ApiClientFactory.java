package app.commonapi;

import android.content.Context;
import android.os.Looper;

import clients.ClientSettings;
import googleapi.ApiClient;
import googleapi.GoogleApiClient;

/**
 * Creates the CommonClient behind CommonApi.API.
 */
final class ApiClientFactory extends ApiClient.ClientBuilderFactory {

    @Override
    public final ApiClient.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
            Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    	// apiOptions must be ApiClient.ApiOptions.Options, or this cast throws ClassCastException.
    	ApiClient.ApiOptions.Options options = (ApiClient.ApiOptions.Options) apiOptions;
        // The connection callbacks and failure listener go straight to the client.
        return new CommonClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
