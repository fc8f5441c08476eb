/*
 * Continues waiting work with a state, which may be a FailureResult.
 */
package unnamed;

public interface Resumable {
    void resume(Object state);
}
