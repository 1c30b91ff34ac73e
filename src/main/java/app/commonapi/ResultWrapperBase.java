/*
 * A failed call reports the failing Status itself as its result, since Status already implements
 * Result.
 */
package app.commonapi;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class ResultWrapperBase extends ResultBase {
    public ResultWrapperBase(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }
}
