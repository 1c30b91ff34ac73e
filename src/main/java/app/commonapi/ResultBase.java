/*
 * Base for calls on CommonApi: the constructor binds each call to CommonApi.API and the given
 * client.
 */
package app.commonapi;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BaseImplementation;

abstract class ResultBase extends BaseImplementation.ApiMethodImpl {
    public ResultBase(GoogleApiClient client) {
        super(CommonApi.API, client);
    }
}
