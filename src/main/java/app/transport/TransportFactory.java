/*
 * Creates Transport instances by name for an event class and a Transformer. The deprecated
 * overload has no Encoding argument.
 */
package app.transport;

import com.google.android.datatransport.Transformer;

public interface TransportFactory {

    @Deprecated
    <T> Transport getTransport(
            String transportName,
            Class<T> eventClass,
            Transformer options);

    <T> Transport getTransport(
            String transportName,
            Class<T> eventClass,
            Encoding encoding,
            Transformer options);

}
