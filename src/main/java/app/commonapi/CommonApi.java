package app.commonapi;

import googleapi.ApiClient;

public final class CommonApi {
    public static final ApiClient.ClientKey CLIENT_KEY = new ApiClient.ClientKey();
    private static final ApiClient.ClientBuilderFactory CLIENT_BUILDER_FACTORY = new ApiClientFactory();
    /**
     * Declared after CLIENT_BUILDER_FACTORY and CLIENT_KEY so both are set when API is built.
     */
    public static final ApiClient API = new ApiClient("Common.API", CLIENT_BUILDER_FACTORY, CLIENT_KEY);
    public static final ApiExecutor EXECUTOR = new ApiExecutor();
}
