/*
 * Request that expects no data back. A reply completes it with null only when it carries ack set
 * to true, and any other reply fails it with code 4.
 */
package rpc.messenger;

import android.os.Bundle;

final class OneWayRequest extends RpcRequest {
    OneWayRequest(int requestId, int what, Bundle bundle) {
        super(requestId, what, bundle);
    }

    @Override // rpc.messenger.RpcRequest
    final void handleResponse(Bundle bundle) {
        if (bundle.getBoolean("ack", false)) {
            complete(null);
        } else {
            fail(new RpcResponse(4, "Invalid response to one way request", null));
        }
    }

    @Override // rpc.messenger.RpcRequest
    final boolean isOneWay() {
        return true;
    }
}
