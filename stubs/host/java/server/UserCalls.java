// Part of the backend stand-in: the calls of the user lists and detail screens, bookmarks, interviews, recommends, reports, contacts, shares, area and category pickers.
package server;

public class UserCalls {
    private final Backend backend;

    UserCalls(Backend backend) throws Exception {
        this.backend = backend;
    }
}
