/*
 * Holds one throwable; ResumeSupport resumes with it when the thread is interrupted.
 */
package unnamed;

/**
 * What a resumed frame receives instead of a value when the work failed.
 */
public final class FailureResult {
    public final Throwable cause;

    public FailureResult(Throwable cause) {
        this.cause = cause;
    }
}
