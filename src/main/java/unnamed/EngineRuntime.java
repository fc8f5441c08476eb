/*
 * Owns one view registry, overlay registry and state store, plus a HashSet of listeners, where
 * adding the same listener twice keeps one entry.
 */
package unnamed;

import java.util.HashSet;

public final class EngineRuntime {
    public final HashSet<EngineListener> listeners = new HashSet<>();
    public final ViewRegistry viewRegistry = new ViewRegistry();
    public final OverlayRegistry overlayRegistry = new OverlayRegistry();
    public final StateStore stateStore = new StateStore();
}
