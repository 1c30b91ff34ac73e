/*
 * Listens for the Play services SMS Retriever broadcast, keeps the text of a successfully
 * retrieved SMS, and passes the receiver itself to the callback so the caller can read the text
 * through getMessage. doFilter builds the filter to register the receiver with. With the
 * no-argument constructor the text is still stored, but no callback runs.
 */
package com.privafen.app.certification2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.apache.commons.lang3.StringUtils;

import app.task.TaskCallback;

public class SmsRetrieverReceiver extends BroadcastReceiver {
    private TaskCallback listener;
    private String message;

    public SmsRetrieverReceiver(TaskCallback listener) {
        this.listener = listener;
    }

    public SmsRetrieverReceiver() {
    }

    public IntentFilter doFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

        return intentFilter;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Only a SUCCESS status is handled; any other status code is ignored, so nothing is
            // stored and the callback does not run.
            if (((Status) bundle.get(SmsRetriever.EXTRA_STATUS)).getStatusCode() == CommonStatusCodes.SUCCESS) {
                String message = (String)bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                // Null or empty messages are dropped, and message keeps whatever value it had
                // before.
                if (!StringUtils.isEmpty(message)) {
                    this.message = message;
                    if (this.listener != null) {
                        // The callback receives this receiver rather than the string, so the
                        // listener must call getMessage to get the SMS text.
                        this.listener.onTaskFinished(this);
                    }
                }
            }
        }
    }
}
