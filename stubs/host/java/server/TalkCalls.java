// Part of the backend stand-in: the calls of the talk board: talks and replies.
package server;

public class TalkCalls {
    private final Backend backend;

    TalkCalls(Backend backend) throws Exception {
        this.backend = backend;
    }
}
