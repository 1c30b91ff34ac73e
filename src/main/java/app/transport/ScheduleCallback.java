/*
 * A callback whose single method receives an Exception argument when scheduling completes.
 */
package app.transport;

public interface ScheduleCallback {

    void onSchedule(Exception exception);

}
