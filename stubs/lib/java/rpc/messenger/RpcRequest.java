// Stand-in for play-services-cloud-messaging's package-private Messenger request base (not public API); only
// the members called here.
package rpc.messenger;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

abstract class RpcRequest {
    final int requestId;
    final int what;
    final Bundle data;
    /** Completed by complete or fail; callers wait on its Task. */
    final TaskCompletionSource<Object> taskCompletionSource = new TaskCompletionSource<>();

    RpcRequest(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    abstract void handleResponse(Bundle response);

    abstract boolean isOneWay();

    /**
     * Completes the request; a request that already finished (for example timed out) is left as is.
     */
    final void complete(Object result) {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Finishing " + this + " with " + result);
        }
        taskCompletionSource.trySetResult(result);
    }

    /**
     * Fails the request; a request that already finished is left as is.
     */
    final void fail(RpcResponse error) {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Failing " + this + " with " + error);
        }
        taskCompletionSource.trySetException(error);
    }

    @Override
    public String toString() {
        return "Request { what=" + what + " id=" + requestId + " oneWay=" + isOneWay() + "}";
    }
}
