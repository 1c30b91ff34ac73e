/*
 * Remote callback contract that carries one integer status code back to the app.
 */
package app.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICommonCallbacks extends IInterface {
    void onStatusResult(int statusCode) throws RemoteException;
}
