// Stand-in for play-services-auth-api-phone's obfuscated ISmsRetrieverApiService proxy (in the package
// com.google.android.gms.internal.auth-api-phone, which Java source cannot name); only the members called here.
package app.sms;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmsRetrieverService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService";

    /** Transaction 1; the Status arrives through the callback. */
    void startSmsRetriever(ResultCallback callback) throws RemoteException;

    /** Transaction 2; the Status arrives through the callback. */
    void startSmsUserConsent(String senderPhoneNumber, ResultCallback callback) throws RemoteException;

    /** Client side of the binder, on the folder's SmsRetrieverApiProxy. */
    final class Proxy extends SmsRetrieverApiProxy implements SmsRetrieverService {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void startSmsRetriever(ResultCallback callback) throws RemoteException {
            Parcel data = newParcel();
            data.writeStrongBinder(callback == null ? null : callback.asBinder());
            transactAndReadException(1, data);
        }

        @Override
        public void startSmsUserConsent(String senderPhoneNumber, ResultCallback callback) throws RemoteException {
            Parcel data = newParcel();
            data.writeString(senderPhoneNumber);
            data.writeStrongBinder(callback == null ? null : callback.asBinder());
            transactAndReadException(2, data);
        }
    }
}
