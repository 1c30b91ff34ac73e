package app.commonapi;

import googleapi.GoogleApiClient;
import googleapi.SignOutResult;

public final class ApiExecutor {
    /**
     * Each call queues a new ConnectTask on the given client.
     */
    public final SignOutResult executeApi(GoogleApiClient client) {
        return client.execute(new ConnectTask(this, client));
    }
}
