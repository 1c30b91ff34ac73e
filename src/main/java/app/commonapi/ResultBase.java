package app.commonapi;

import googleapi.GoogleApiClient;

abstract class ResultBase extends com.google.android.gms.common.api.internal.b_2 {
    public ResultBase(GoogleApiClient client) {
        // Every subclass runs against CommonApi.API.
        super(CommonApi.API, client);
    }
}
