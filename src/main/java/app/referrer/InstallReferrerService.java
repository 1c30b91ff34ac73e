/*
 * Binder interface for asking the install referrer service for a Bundle, with both sides of the
 * call. Stub.asInterface returns the local implementation when the binder lives in this process
 * and otherwise wraps it in a Proxy. The Proxy writes the request Bundle into a parcel, transacts
 * and reads the reply Bundle. Stub.handleTransaction answers transaction code 1 by reading the
 * Bundle, calling getInstallReferrer and writing the result back.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.installreferrer.InstallReferrerProxy;
import app.installreferrer.InstallReferrerStub;
import app.installreferrer.Reply;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle data) throws RemoteException;

    abstract class Stub extends InstallReferrerStub implements InstallReferrerService {
        /**
         * A null binder yields null rather than a proxy, so callers must handle a missing
         * connection.
         */
        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            // queryLocalInterface returns an object only when the service is in this process;
            // calls then go straight to it with no parceling.
            if (iInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        protected final boolean handleTransaction(int code, Parcel data, Parcel reply) {
            if (code == 1) {
                Bundle result;
                try {
                    result = getInstallReferrer(Reply.readTypedObject(data, Bundle.CREATOR));
                } catch (RemoteException ex) {
                    // getInstallReferrer declares RemoteException but handleTransaction does not,
                    // so the exception is rethrown unchecked and is not wrapped.
                    throw sneakyThrow(ex);
                }
                reply.writeNoException();
                Reply.writeReturnValue(reply, result);
                return true;
            }
            // Any code other than 1 returns false to signal that the transaction was not handled.
            return false;
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static class Proxy extends InstallReferrerProxy implements InstallReferrerService {
            Proxy(IBinder proxy) {
                super(proxy);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel p = newParcel();
                Reply.writeTypedObject(p, bundle);
                Parcel r = transactAndRead(p);
                Bundle ret = Reply.readTypedObject(r, Bundle.CREATOR);
                // The reply is recycled only after the Bundle has been read out of it.
                r.recycle();
                return ret;
            }
        }
    }
}
