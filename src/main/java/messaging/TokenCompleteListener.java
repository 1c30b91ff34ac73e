package messaging;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.task.TaskCallback;

class TokenCompleteListener implements OnCompleteListener<String> {
    final TaskCallback callback;
    final TokenFetcher fetcher;

    /**
     * @param newFetcher The TokenFetcher that started the request
     * @param newCallback The callback that should be triggered with the response
     */
    TokenCompleteListener(TokenFetcher newFetcher, TaskCallback newCallback) {
        fetcher = newFetcher;
        callback = newCallback;
    }

    /**
     * @param task the completed token task
     */
    @Override
    public void onComplete(Task<String> task) {
        // on failure, request the token again after half a second
        if (!task.isSuccessful()) {
            if (fetcher.handler != null) {
                fetcher.handler.postDelayed(new RetryRunnable(this), 500 );
            }

            return;
        }

        // pass the token to the callback
        String result = task.getResult();

        // With a null callback, the token is fetched and dropped.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
