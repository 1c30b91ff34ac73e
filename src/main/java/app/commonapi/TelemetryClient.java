package app.commonapi;

import android.content.Context;

import com.google.android.gms.common.internal.TelemetryData;

import base.Features;
import clients.TelemetryLogger;
import clients.TelemetryOptions;
import googleapi.ApiClient;
import googleapi.GoogleApi;
import tasks.Task;

public final class TelemetryClient extends GoogleApi implements TelemetryLogger {
    public static final int VERSION = 0;
    private static final ApiClient.ClientKey CLIENT_KEY = new ApiClient.ClientKey();
    private static final ApiClient.ClientBuilderFactory FACTORY = new TelemetryClientFactory();
    /**
     * Declared after FACTORY and CLIENT_KEY so both are set when API is built.
     */
    private static final ApiClient API = new ApiClient("ClientTelemetry.API", FACTORY, CLIENT_KEY);
    public TelemetryClient(Context context, TelemetryOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }
    @Override
    public final Task log(TelemetryData telemetryData) {
        com.google.android.gms.common.api.internal.h_2.a_2 builder = com.google.android.gms.common.api.internal.h_2.builder();
        builder.setFeatures(Features.TELEMETRY);
        // A service lacking the TELEMETRY feature is not auto-resolved for this call.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryWriter(telemetryData));
        // Submitted as a best-effort write rather than an ordinary one.
        return doBestEffortWrite(builder.build());
    }
}
