/*
 * Runnable that reports a lost service connection by failing the client with code 2 and the
 * message Service disconnected.
 */
package rpc.messenger;

public final class DisconnectTask implements Runnable {
    public final MessengerIpcClient client;

    public DisconnectTask(MessengerIpcClient messengerIpcClient) {
        this.client = messengerIpcClient;
    }

    @Override // java.lang.Runnable
    public final void run() {
        client.fail(2, "Service disconnected");
    }
}
