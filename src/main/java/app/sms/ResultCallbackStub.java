/*
 * Receiving side of ResultCallback. It binds the SMS retriever callback descriptor and turns
 * transaction code 1 into an onResult call, so subclasses only decide what to do with the Status.
 */
package app.sms;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class ResultCallbackStub extends InterfaceStub implements ResultCallback {
    public ResultCallbackStub() {
        super("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverResultCallback");
    }

    @Override
    protected final boolean dispatchRequest(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            // The Status is rebuilt from the parcel with its CREATOR before any subclass code
            // runs.
            Status status = (Status) ParcelReader.readParcelable(data, Status.CREATOR);
            ParcelReader.checkEnd(data);
            try {
                onResult(status);
            } catch (RemoteException ex) {
                // dispatchRequest declares no checked exceptions, so a RemoteException from
                // onResult is rethrown unchecked.
                throw sneakyThrow(ex);
            }
            return true;
        }
        // Other codes return false, and onTransact passes that back to its caller.
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
