/*
 * Client-side base for a binder interface. newParcel starts a request stamped with the interface
 * descriptor, subclasses write their arguments, and transactAndRead sends the request as
 * transaction 1 and returns the reply.
 */
package app.installreferrer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InstallReferrerProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected InstallReferrerProxy(IBinder iBinder) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    protected final Parcel newParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Always recycles the request parcel, so callers must not reuse it. The returned reply belongs
     * to the caller to recycle, and readException rethrows any exception the remote side wrote.
     */
    protected final Parcel transactAndRead(Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(1, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
