/*
 * RemoteCall behind startSmsRetriever. Given the connected SmsRetrieverServiceClient and the Task
 * source, it calls startSmsRetriever on that client's service with an SmsRetrieveCallback that
 * completes the Task when the Status comes back.
 */
package app.sms;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StartRetrieverCall implements RemoteCall {
    public final SmsRetrieverClient client;

    public StartRetrieverCall(SmsRetrieverClient client) {
        this.client = client;
    }

    @Override
    public final void accept(Object client, Object taskSrc) throws RemoteException {
        ((SmsRetrieverService) ((SmsRetrieverServiceClient) client).getService()).startSmsRetriever(new SmsRetrieveCallback(this.client, (TaskCompletionSource) taskSrc));
    }
}
