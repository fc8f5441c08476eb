/*
 * Resumes waiting work, and turns a thread interrupt into a cancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ResumeSupport {
    /**
     * An interrupted thread resumes with a cancellation failure in place of state.
     */
    public static void resumeCancellable(Resumable resumable, Object state) {
        // isInterrupted leaves the flag set, so later blocking calls still see the interrupt.
        if (Thread.currentThread().isInterrupted()) {
            resumable.resume(new FailureResult(new CancellationException()));
            return;
        }
        resumable.resume(state);
    }
}
