/*
 * Handles a newly delivered binder under the client's lock. A non-null binder is wrapped in a
 * MessengerConnection, the client moves to state 2, and queued requests are sent. A null binder,
 * or a RemoteException from wrapping it, fails the client with code 0 instead.
 */
package rpc.messenger;

import android.os.IBinder;
import android.os.RemoteException;

public final class ServiceConnectedTask implements Runnable {
    public final MessengerIpcClient client;
    public final IBinder binder;

    public ServiceConnectedTask(MessengerIpcClient messengerIpcClient, IBinder iBinder) {
        this.client = messengerIpcClient;
        this.binder = iBinder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MessengerIpcClient messengerIpcClient = this.client;
        IBinder iBinder = this.binder;
        synchronized (messengerIpcClient) {
            if (iBinder != null) {
                try {
                    messengerIpcClient.connection = new MessengerConnection(iBinder);
                    messengerIpcClient.state = 2;
                    messengerIpcClient.sendQueuedRequests();
                } catch (RemoteException e) {
                    messengerIpcClient.fail(0, e.getMessage());
                }
            } else {
                messengerIpcClient.fail(0, "Null service connection");
            }
        }
    }
}
