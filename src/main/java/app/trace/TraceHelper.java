/*
 * Forwards async trace sections and counters to android.os.Trace; each begin needs an end with the
 * same name and cookie to close its section.
 */
package app.trace;

import android.os.Trace;

abstract class TraceHelper {

    public static void beginAsyncSection(String methodName, int cookie) {
        Trace.beginAsyncSection(methodName, cookie);
    }

    public static void endAsyncSection(String methodName, int cookie) {
        Trace.endAsyncSection(methodName, cookie);
    }

    public static void setCounter(String counterName, int counterValue) {
        Trace.setCounter(counterName, counterValue);
    }
}
