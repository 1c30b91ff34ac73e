// Stand-in for play-services-cloud-messaging's package-private Messenger IPC manager (not public API); only the
// members called here.
package rpc.messenger;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

final class MessengerIpcManager {
    private final Context context;
    private final ScheduledExecutorService executor;

    MessengerIpcManager(Context context, ScheduledExecutorService executor) {
        this.context = context.getApplicationContext();
        this.executor = executor;
    }

    static Context getContext(MessengerIpcManager manager) {
        return manager.context;
    }

    static ScheduledExecutorService getExecutor(MessengerIpcManager manager) {
        return manager.executor;
    }
}
