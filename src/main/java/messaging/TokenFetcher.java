package messaging;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessaging;

import app.task.TaskCallback;

public class TokenFetcher {
    private static TokenFetcher instance;
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so retries run on
     * that thread.
     */
    final Handler handler = new Handler();

    private TokenFetcher() {
    }

    /**
     * Returns the lazily created shared instance.
     *
     * @return The instance to work with
     */
    public static TokenFetcher getInstance() {
        // Creation is not synchronized, so first use from two threads can create two instances.
        if (instance == null) {
            instance = new TokenFetcher();
        }

        return instance;
    }

    /**
     * Requests the Firebase messaging token and passes it to the callback, retrying on failure.
     *
     * @param taskCallback receives the token
     */
    public void getToken(TaskCallback taskCallback) {
        // Each request gets its own listener. The callback only runs once a token arrives.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener(this, taskCallback));
    }
}
