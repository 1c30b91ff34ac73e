// Part of the backend stand-in: the calls of the points, purchases and express offers, web uploads.
package server;

public class PayCalls {
    private final Backend backend;

    PayCalls(Backend backend) throws Exception {
        this.backend = backend;
    }
}
