// Stand-in for play-services-base's obfuscated ICommonService binder proxy (common.internal.service.zal); only
// the member called here.
package app.commonapi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICommonService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.service.ICommonService";

    /**
     * One-way call (transaction 1); the status arrives later through the callback.
     */
    void requestStatus(ICommonCallbacks callbacks) throws RemoteException;

    /** Client side of the binder. */
    final class Proxy implements ICommonService {
        private final IBinder binder;

        Proxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void requestStatus(ICommonCallbacks callbacks) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(callbacks == null ? null : callbacks.asBinder());
                binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
