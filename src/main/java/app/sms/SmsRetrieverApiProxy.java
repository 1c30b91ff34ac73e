/*
 * Client-side base for calls into the SMS retriever service. newParcel prepares a request stamped
 * with the interface token. transactAndReadException sends it on the held binder and rethrows any
 * exception that the remote side wrote into the reply.
 */
package app.sms;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SmsRetrieverApiProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected SmsRetrieverApiProxy(IBinder iBinder, String descriptor) {
        binder = iBinder;
        // The passed descriptor is ignored; the SMS retriever service descriptor is always used
        this.descriptor = "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService";
    }

    protected final Parcel newParcel() {
        Parcel obtain = Parcel.obtain();
        // AIDL-style stubs check this token with enforceInterface, so it must match the service's
        // descriptor.
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    public final IBinder asBinder() {
        return binder;
    }

    protected final void transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            binder.transact(code, data, obtain, 0);
            obtain.readException();
        } finally {
            // Both parcels are recycled in finally, even if transact throws, so the data parcel
            // from newParcel must not be reused after this call.
            data.recycle();
            obtain.recycle();
        }
    }
}
