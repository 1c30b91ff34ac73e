/*
 * Callback interface through which a binder peer reports a Status back to this process.
 */
package app.sms;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public interface ResultCallback extends IInterface {
    void onResult(Status status) throws RemoteException;
}
