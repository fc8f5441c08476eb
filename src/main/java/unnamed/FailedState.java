/*
 * Wraps the throwable a piece of work ended with, fixed at construction.
 */
package unnamed;

public final class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
