/*
 * When run, asks the client to time out one request by its id. QueueDrainer schedules it 30
 * seconds after moving that request into pendingRequests.
 */
package rpc.messenger;

public final class RequestTimeoutTask implements Runnable {
    public final MessengerIpcClient client;
    public final RpcRequest request;

    public RequestTimeoutTask(MessengerIpcClient messengerIpcClient, RpcRequest rpcRequest) {
        this.client = messengerIpcClient;
        this.request = rpcRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        client.timeoutRequest(request.requestId);
    }
}
