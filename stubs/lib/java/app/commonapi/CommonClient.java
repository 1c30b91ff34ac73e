// Stand-in for play-services-base's obfuscated Common.API client (common.internal.service.zah, a GmsClient);
// only the members used here.
package app.commonapi;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

final class CommonClient extends GmsClient<ICommonService> {
    /** Service id of the Common service. */
    CommonClient(Context context, Looper looper, ClientSettings clientSettings,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 39, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected ICommonService createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(ICommonService.DESCRIPTOR);
        return local instanceof ICommonService ? (ICommonService) local : new ICommonService.Proxy(binder);
    }

    @Override
    protected String getServiceDescriptor() {
        return ICommonService.DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.common.service.START";
    }
}
