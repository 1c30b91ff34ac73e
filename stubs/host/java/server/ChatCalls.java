// Part of the backend stand-in: the calls of the messages between users.
package server;

public class ChatCalls {
    private final Backend backend;

    ChatCalls(Backend backend) throws Exception {
        this.backend = backend;
    }
}
