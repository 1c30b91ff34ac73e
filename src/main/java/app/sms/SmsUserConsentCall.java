/*
 * RemoteCall behind startSmsUserConsent. It casts the connected client to
 * SmsRetrieverServiceClient and fetches its service. It then asks the service to start user
 * consent for the stored sender number, passing a callback that completes the Task source it
 * receives.
 */
package app.sms;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SmsUserConsentCall implements RemoteCall {
    public final SmsRetrieverClient client;
    public final String senderPhoneNumber;

    public SmsUserConsentCall(SmsRetrieverClient client, String senderPhoneNumber) {
        this.client = client;
        this.senderPhoneNumber = senderPhoneNumber;
    }

    @Override
    public final void accept(Object client, Object taskSrc) throws RemoteException {
        ((SmsRetrieverService) ((SmsRetrieverServiceClient) client).getService()).startSmsUserConsent(senderPhoneNumber, new SmsUserConsentCallback(this.client, (TaskCompletionSource) taskSrc));
    }
}
