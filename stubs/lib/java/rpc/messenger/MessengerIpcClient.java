// Stand-in for play-services-cloud-messaging's package-private Messenger IPC client (not public API); only the
// members called here.
package rpc.messenger;

import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Client state: 0 idle, 1 connecting, 2 connected (QueueDrainer sends only then), 3 idle after the
 * queue drained, 4 failed. Every field is guarded by the client's own lock.
 */
final class MessengerIpcClient {
    final MessengerIpcManager manager;
    /** Where the service sends its replies (Message.replyTo). */
    Messenger messenger;
    MessengerConnection connection;
    int state;
    final Queue<RpcRequest> requestQueue = new ArrayDeque<>();
    final SparseArray<RpcRequest> pendingRequests = new SparseArray<>();

    MessengerIpcClient(MessengerIpcManager manager) {
        this.manager = manager;
    }

    /**
     * Fails every queued and pending request with the code and message, and drops the connection.
     */
    synchronized void fail(int code, String message) {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Disconnected: " + message);
        }
        state = 4;
        connection = null;
        RpcResponse error = new RpcResponse(code, message, null);
        for (RpcRequest request : requestQueue) {
            request.fail(error);
        }
        requestQueue.clear();
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(error);
        }
        pendingRequests.clear();
    }

    /**
     * Fails the pending request with this id, if it is still waiting for a reply.
     */
    synchronized void timeoutRequest(int requestId) {
        RpcRequest request = pendingRequests.get(requestId);
        if (request != null) {
            Log.w("MessengerIpcClient", "Timing out request: " + requestId);
            pendingRequests.remove(requestId);
            request.fail(new RpcResponse(3, "Timed out waiting for response", null));
            onQueueEmpty();
        }
    }

    /**
     * Marks a connected client idle once nothing is queued or waiting for a reply.
     */
    synchronized void onQueueEmpty() {
        if (state == 2 && requestQueue.isEmpty() && pendingRequests.size() == 0) {
            state = 3;
            connection = null;
        }
    }

    /**
     * Drains the queue on the manager's executor.
     */
    void sendQueuedRequests() {
        MessengerIpcManager.getExecutor(manager).execute(new QueueDrainer(this));
    }
}
