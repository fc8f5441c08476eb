/*
 * Two callbacks, onIdle and release, for the listeners kept in EngineRuntime's set.
 */
package unnamed;

public interface EngineListener {
    void onIdle();

    void release();
}
