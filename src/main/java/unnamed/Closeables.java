/*
 * Closes a resource at the end of a try block without letting a close failure hide the failure
 * that ended the block. The pending cause stays primary because the close failure is attached to
 * it through a reflected addSuppressed method.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;

public abstract class Closeables {
    /**
     * Closes closeable. When cause is set, a failure to close is added to it as suppressed, so the
     * original failure stays the one that propagates; without a cause the failure is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        // With no pending failure, the close failure is the one to report.
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            Method addSuppressed = SuppressionHelper.addSuppressedMethod;
            // When addSuppressed was not found, the close failure is dropped silently.
            if (addSuppressed != null) {
                try {
                    addSuppressed.invoke(cause, closeFailure);
                } catch (ReflectiveOperationException ignored) {
                    // The close failure is dropped; cause still propagates.
                }
            }
        }
    }
}
