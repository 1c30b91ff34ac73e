// Part of the backend stand-in: the calls of the join, profiles, phone and company certification, settings.
package server;

public class AccountCalls {
    private final Backend backend;

    AccountCalls(Backend backend) throws Exception {
        this.backend = backend;
    }
}
