/*
 * Sends Event objects, either at once or through schedule with a ScheduleCallback.
 */
package app.transport;

import com.google.android.datatransport.Event;

public interface Transport {

    void send(Event request);

    void schedule(Event request, ScheduleCallback callback);

}
