/*
 * Holds one mutable data object, shared through EngineRuntime.
 */
package unnamed;

public final class StateStore {
    public Object data;
}
