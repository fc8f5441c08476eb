/*
 * Receives whether a key event was handled once its handling completes.
 */
package unnamed;

public interface KeyEventCallback {
    void complete(boolean handled);
}
