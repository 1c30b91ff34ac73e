/*
 * Turns a remote status code into a Status and stores it in the holder, the ConnectTask that
 * created this callback, which completes its pending result.
 */
package app.commonapi;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation.ResultHolder;

final class StatusResultCallback extends StatusCallback {
    private final ResultHolder holder;
    public StatusResultCallback(ResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onStatusResult(int statusCode) throws RemoteException {
        holder.setResult(new Status(statusCode));
    }
}
