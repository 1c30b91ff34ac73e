/*
 * Performs the status request once the client is connected. doExecute gets the remote service from
 * the CommonClient and passes it a StatusResultCallback that wraps this task. That callback's
 * setResult later completes the PendingResult returned by ApiExecutor.
 */
package app.commonapi;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectTask extends ResultWrapperBase {
    ConnectTask(ApiExecutor executor, GoogleApiClient client) {
        super(client);
    }

    @Override
    protected final void doExecute(Api.AnyClient callbacks) {
        try {
            // The cast holds because ResultBase binds this call to CommonApi.API, whose factory
            // builds CommonClient.
            CommonClient commonClient = (CommonClient) callbacks;
            ((ICommonService)commonClient.getService()).requestStatus(new StatusResultCallback(this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
