/*
 * Starts the status request: executeApi queues a ConnectTask on the given client and returns its
 * PendingResult.
 */
package app.commonapi;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class ApiExecutor {
    public final PendingResult executeApi(GoogleApiClient client) {
        return client.execute(new ConnectTask(this, client));
    }
}
