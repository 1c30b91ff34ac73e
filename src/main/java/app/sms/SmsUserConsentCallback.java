package app.sms;

import com.google.android.gms.common.api.Status;

import app.remote.TaskResultUtil;
import app.tasks.TaskCompletionSource;

/**
 * Completes taskSource from the consent request's Status. The client argument is not kept.
 */
final class SmsUserConsentCallback extends ResultCallbackStub {
    final TaskCompletionSource taskSource;

    SmsUserConsentCallback(SmsRetrieverClient client, TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void onResult(Status status) {
        TaskResultUtil.setResultOrApiException(status, taskSource);
    }
}
