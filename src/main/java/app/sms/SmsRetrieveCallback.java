/*
 * Completes the Task of a startSmsRetriever call. When the service reports a Status, TaskUtil sets
 * the task's result if the Status is successful and otherwise fails it with an ApiException built
 * from that Status.
 */
package app.sms;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class SmsRetrieveCallback extends ResultCallbackStub {
    final TaskCompletionSource taskSource;

    SmsRetrieveCallback(SmsRetrieverClient client, TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void onResult(Status status) {
        TaskUtil.setResultOrApiException(status, taskSource);
    }
}
