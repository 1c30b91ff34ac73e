package app.commonapi;

import com.google.android.gms.common.api.Status;

import googleapi.ApiResult;
import googleapi.GoogleApiClient;

abstract class ResultWrapperBase extends ResultBase {
    public ResultWrapperBase(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final ApiResult createFailedResult(Status status) {
        return status;
    }
}
