package app.playservices;

import android.content.Intent;

/**
 * Exception carrying an intent; getIntent returns a copy of it.
 */
public class IntentException
    extends Exception {

    private final Intent intent;

    public IntentException(String message, Intent intent) {

        super(message);
        this.intent = intent;
    }

    /**
     * Returns a new copy on each call, so changes to the returned intent do not affect the stored
     * one.
     */
    public Intent getIntent() {

        return new Intent(intent);
    }
}
