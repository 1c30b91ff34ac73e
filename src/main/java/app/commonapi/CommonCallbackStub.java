/*
 * Receives status callbacks on the binder side. zaa decodes each incoming transaction and routes
 * it to the abstract onStatusResult that subclasses implement.
 */
package app.commonapi;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zab;

public abstract class CommonCallbackStub extends zab implements ICommonCallbacks {
    public CommonCallbackStub() {
        super("com.google.android.gms.common.internal.service.ICommonCallbacks");
    }

    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        try {
            // Transaction 1 delivers a status code.
            switch (code) {
                case 1:
                    onStatusResult(data.readInt());
                    return true;
            }
            // Any other code returns false, so this stub leaves the transaction unhandled.
            return false;
        } catch (Throwable thrown) {
            // sneakyThrow's type parameter is inferred as RuntimeException, so a RemoteException
            // from onStatusResult escapes without a throws clause. The throw keyword lets the
            // compiler see that the branch ends.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public abstract void onStatusResult(int statusCode) throws RemoteException;

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
