package app.transport;

public interface Transport {

    /**
     * send takes only the request. schedule also takes a callback.
     */
    void send(Request request);

    void schedule(Request request, ScheduleCallback callback);

}
