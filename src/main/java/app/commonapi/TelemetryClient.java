/*
 * Sends TelemetryData through its own API registration, separate from CommonApi. log wraps the
 * data in a TelemetryWriter, runs it as a task call and submits it with doBestEffortWrite. It
 * returns the Task that TelemetryWriter completes. TelemetryClientFactory builds the connected
 * client from the options given to the constructor.
 */
package app.commonapi;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.internal.base.zaf;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    public static final int VERSION = 0;
    private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    private static final Api.AbstractClientBuilder FACTORY = new TelemetryClientFactory();
    /**
     * Initialized after CLIENT_KEY and FACTORY so that it does not capture nulls.
     */
    private static final Api API = new Api("ClientTelemetry.API", FACTORY, CLIENT_KEY);
    public TelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }
    @Override
    public final Task log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(zaf.zaa);
        // Turns off automatic resolution of missing features for this call.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryWriter(telemetryData));
        return doBestEffortWrite(builder.build());
    }
}
