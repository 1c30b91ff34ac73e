package app.playservices;

import android.content.Intent;

/**
 * Exception carrying a connection status code and a resolution intent.
 */
public class ConnectionStatusException extends IntentException {

    private final int statusCode;

    /**
     * The status code is kept as given. The message and resolution intent go to IntentException.
     */
    public ConnectionStatusException(int statusCode, String message, Intent resolution) {

        super(message, resolution);
        this.statusCode = statusCode;
    }

    public int getConnectionStatusCode() {

        return statusCode;
    }
}
