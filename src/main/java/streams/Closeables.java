package streams;

import java.io.Closeable;
import java.io.IOException;

import kotlin.ExceptionsKt;

public abstract class Closeables {

    /**
     * Closes the closeable. If a cause is given, an exception thrown by close is added
     * to the cause as suppressed instead of being thrown.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        // A null closeable is ignored.
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
            } else {
                // A close failure must not replace the cause, so the cause stays the primary
                // failure.
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    ExceptionsKt.addSuppressed(cause, closeException);
                }
            }

        }
    }
}
