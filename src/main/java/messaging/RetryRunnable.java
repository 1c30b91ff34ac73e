package messaging;

class RetryRunnable implements Runnable {
    final TokenCompleteListener listener;

    /**
     * @param newListener The listener whose token request is repeated
     */
    RetryRunnable(TokenCompleteListener newListener) {
        listener = newListener;
    }

    /**
     * Requests the token again with the same callback.
     */
    @Override
    public void run() {
        // Starts a fresh request through the fetcher, so another failure schedules another retry.
        listener.fetcher.getToken(listener.callback);
    }
}
