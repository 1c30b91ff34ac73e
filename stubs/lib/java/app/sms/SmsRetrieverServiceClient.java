// Stand-in for play-services-auth-api-phone's obfuscated SMS retriever GmsClient (in the package
// com.google.android.gms.internal.auth-api-phone, which Java source cannot name); only the members used here.
package app.sms;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class SmsRetrieverServiceClient extends GmsClient<SmsRetrieverService> {
    /** Service id of the SMS retriever service. */
    public SmsRetrieverServiceClient(Context context, Looper looper, ClientSettings clientSettings,
            ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 126, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected SmsRetrieverService createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(SmsRetrieverService.DESCRIPTOR);
        return local instanceof SmsRetrieverService ? (SmsRetrieverService) local : new SmsRetrieverService.Proxy(binder);
    }

    @Override
    protected String getServiceDescriptor() {
        return SmsRetrieverService.DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.auth.api.phone.service.SmsRetrieverApiService.START";
    }
}
