package rpc.messenger;

import android.os.Bundle;

final class DataRequest extends RpcRequest {
    DataRequest(int requestId, int what, Bundle bundle) {
        // The what argument is not used; the superclass always gets 1.
        super(requestId, 1, bundle);
    }

    @Override // rpc.messenger.RpcRequest
    final void handleResponse(Bundle bundle) {
        Bundle bundle2 = bundle.getBundle("data");
        // A reply without data completes with Bundle.EMPTY, never null.
        complete(bundle2 == null ? Bundle.EMPTY : bundle2);
    }

    @Override // rpc.messenger.RpcRequest
    final boolean isOneWay() {
        return false;
    }
}
