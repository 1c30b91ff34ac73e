/*
 * Sends queued RPC requests over the client's connection one at a time until the queue empties or
 * the client leaves state 2. Under the client's lock, each request moves from requestQueue into
 * pendingRequests, keyed by its id, and gets a RequestTimeoutTask scheduled for 30 seconds. The
 * Message is built and sent outside the lock. A RemoteException on send fails the client with code
 * 2.
 */
package rpc.messenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public final class QueueDrainer implements Runnable {
    public final MessengerIpcClient client;

    public QueueDrainer(MessengerIpcClient messengerIpcClient) {
        this.client = messengerIpcClient;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RpcRequest rpcRequest;
        while (true) {
            MessengerIpcClient messengerIpcClient = this.client;
            synchronized (messengerIpcClient) {
                // The state is checked on every pass, so draining stops as soon as another thread
                // changes it.
                if (messengerIpcClient.state != 2) {
                    return;
                }
                if (messengerIpcClient.requestQueue.isEmpty()) {
                    messengerIpcClient.onQueueEmpty();
                    return;
                }
                RpcRequest next = (RpcRequest) messengerIpcClient.requestQueue.poll();
                // The request is registered as pending before it is sent, so a reply or its
                // timeout can find it by id.
                messengerIpcClient.pendingRequests.put(next.requestId, next);
                MessengerIpcManager.getExecutor(messengerIpcClient.manager).schedule(new RequestTimeoutTask(messengerIpcClient, next), 30L, TimeUnit.SECONDS);
                rpcRequest = next;
            }
            if (Log.isLoggable("MessengerIpcClient", 3)) {
                Log.d("MessengerIpcClient", "Sending ".concat(String.valueOf(rpcRequest)));
            }
            MessengerIpcManager messengerIpcManager = messengerIpcClient.manager;
            Messenger messenger = messengerIpcClient.messenger;
            int i = rpcRequest.what;
            Context context = MessengerIpcManager.getContext(messengerIpcManager);
            Message message = Message.obtain();
            message.what = i;
            // arg1 carries the request id, and replyTo is the client's own messenger. The data
            // bundle holds the oneWay flag, this app's package name and the request's data.
            message.arg1 = rpcRequest.requestId;
            message.replyTo = messenger;
            Bundle bundle = new Bundle();
            bundle.putBoolean("oneWay", rpcRequest.isOneWay());
            bundle.putString("pkg", context.getPackageName());
            bundle.putBundle("data", rpcRequest.data);
            message.setData(bundle);
            try {
                messengerIpcClient.connection.send(message);
            } catch (RemoteException e) {
                messengerIpcClient.fail(2, e.getMessage());
            }
        }
    }
}
