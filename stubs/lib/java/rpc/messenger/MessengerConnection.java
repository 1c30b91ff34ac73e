// Stand-in for play-services-cloud-messaging's package-private Messenger wrapper (not public API); only the
// members called here.
package rpc.messenger;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class MessengerConnection {
    private final Messenger messenger;

    /**
     * Accepts only a binder that implements android.os.IMessenger.
     */
    MessengerConnection(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        this.messenger = new Messenger(binder);
    }

    void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}
