/*
 * Concrete callback that ignores status codes. StatusResultCallback overrides it to forward them.
 */
package app.commonapi;

import android.os.RemoteException;

public class StatusCallback extends CommonCallbackStub {
    @Override
    public void onStatusResult(int statusCode) throws RemoteException {

    }
}
