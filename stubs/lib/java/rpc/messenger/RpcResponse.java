// Stand-in for play-services-cloud-messaging's package-private request exception (not public API); only the
// member called here.
package rpc.messenger;

final class RpcResponse extends Exception {
    final int errorCode;

    RpcResponse(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
