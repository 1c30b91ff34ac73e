package app.sms;

import android.os.RemoteException;

import app.remote.RemoteAction;
import app.tasks.TaskCompletionSource;

public final class StartRetrieverCall implements RemoteAction {
    public final SmsRetrieverClient client;

    public StartRetrieverCall(SmsRetrieverClient client) {
        this.client = client;
    }

    /**
     * The client parameter is the connected service client. this.client goes to the callback.
     */
    @Override
    public final void accept(Object client, Object taskSrc) throws RemoteException {
        ((SmsRetrieverService) ((SmsRetrieverServiceClient) client).getService()).startSmsRetriever(new SmsRetrieveCallback(this.client, (TaskCompletionSource) taskSrc));
    }
}
