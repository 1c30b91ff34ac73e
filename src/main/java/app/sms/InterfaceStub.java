/*
 * Base for local binder objects. It registers itself under a descriptor and lets Binder answer
 * system transactions. It checks the interface token on app transactions and passes every
 * remaining call to dispatchRequest in the subclass.
 */
package app.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {
    protected InterfaceStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 16777215 is Binder.LAST_CALL_TRANSACTION; codes above it are system transactions, so
        // Binder gets the first chance to handle them.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        }
        else {
            // App-level requests must start with the matching interface token, otherwise
            // enforceInterface throws a SecurityException.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchRequest(code, data, reply, flags);
    }

    protected abstract boolean dispatchRequest(int code, Parcel data, Parcel reply, int flags);
}
