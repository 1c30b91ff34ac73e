package app.transport;

public interface TransportFactory {

    /**
     * This overload has no Encoding. Prefer the one that takes an explicit Encoding.
     */
    @Deprecated
    <T> Transport getTransport(
            String transportName,
            Class<T> eventClass,
            TransportOptions options);

    <T> Transport getTransport(
            String transportName,
            Class<T> eventClass,
            Encoding encoding,
            TransportOptions options);

}
