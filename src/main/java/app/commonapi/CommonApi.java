/*
 * Holds the shared key, factory and Api descriptor that tie CommonClient to GoogleApiClient.
 */
package app.commonapi;

import com.google.android.gms.common.api.Api;

public final class CommonApi {
    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    private static final Api.AbstractClientBuilder CLIENT_BUILDER_FACTORY = new ApiClientFactory();
    /**
     * Declared after CLIENT_KEY and CLIENT_BUILDER_FACTORY because static fields initialize in
     * textual order. Placed earlier, it would receive nulls.
     */
    public static final Api API = new Api("Common.API", CLIENT_BUILDER_FACTORY, CLIENT_KEY);
    public static final ApiExecutor EXECUTOR = new ApiExecutor();
}
