// Part of the backend stand-in: the calls of the day-work posts.
package server;

public class WorkCalls {
    private final Backend backend;

    WorkCalls(Backend backend) throws Exception {
        this.backend = backend;
    }
}
