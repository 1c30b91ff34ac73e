/*
 * Service-side base for the same binder interface. The constructor registers this object under the
 * descriptor, and onTransact checks each request before passing it to the subclass's
 * handleTransaction.
 */
package app.installreferrer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InstallReferrerStub extends Binder implements IInterface {
    protected InstallReferrerStub() {
        attachInterface(this, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // codes above the last user transaction are handled by Binder itself
        if (code > 16777215) {
            if (super.onTransact(code, parcel, reply, flags)) {
                return true;
            }
        } else {
            // User transactions must carry the matching interface token, and enforceInterface
            // throws SecurityException otherwise.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        // System codes that Binder itself did not handle also end up here.
        return handleTransaction(code, parcel, reply);
    }

    protected abstract boolean handleTransaction(int code, Parcel parcel, Parcel reply);
}
