/*
 * Play services client that starts SMS retrieval or the SMS user consent flow. Each method wraps a
 * RemoteCall in a TaskApiCall tagged with the feature the service must support and sends it
 * through doWrite. It returns a Task that the matching callback completes when the service
 * answers.
 */
package app.sms;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public final class SmsRetrieverClient extends com.google.android.gms.auth.api.phone.SmsRetrieverClient {
    public SmsRetrieverClient(Activity activity) {
        super(activity);
    }

    public SmsRetrieverClient(Context context) {
        super(context);
    }

    @Override
    public final Task startSmsRetriever() {
        // The call declares the sms_retrieve feature, which the connected service is checked
        // against.
        return doWrite(
                TaskApiCall.builder()
                .run(new StartRetrieverCall(this))
                .setFeatures(SmsRetrieverFeatures.SMS_RETRIEVE)
                .setMethodKey(1567)
                .build()
        );
    }

    @Override
    public final Task startSmsUserConsent(String senderPhone) {
        // senderPhone is passed to the service as given; this call declares the user_consent
        // feature instead.
        return doWrite(
                TaskApiCall.builder()
                .run(new SmsUserConsentCall(this, senderPhone))
                .setFeatures(SmsRetrieverFeatures.USER_CONSENT)
                .setMethodKey(1568)
                .build()
        );
    }
}
