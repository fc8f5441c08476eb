/*
 * Listens to an engine runtime and does nothing when idle. On release it passes the release on to
 * the owner's listeners, clears the view and overlay registries through their hosts, and finally
 * drops the state store's data.
 */
package unnamed;

import android.util.SparseArray;

public final class ResetAction implements EngineListener {
    public final EngineRuntime owner;

    @Override
    public final void onIdle() {
    }

    public ResetAction(EngineRuntime owner) {
        this.owner = owner;
    }

    // Notifies all listeners, then disposes every registered view and overlay.
    @Override
    public final void release() {
        EngineRuntime owner = this.owner;
        for (EngineListener listener : owner.listeners) {
            listener.release();
        }
        ViewRegistry views = owner.viewRegistry;
        SparseArray viewsById = views.views;
        // Always disposes the key at index 0, so the loop ends only once disposeView removes that
        // entry from the array.
        while (viewsById.size() > 0) {
            int key = viewsById.keyAt(0);
            views.viewHost.disposeView(key);
        }
        OverlayRegistry overlays = owner.overlayRegistry;
        SparseArray overlaysById = overlays.overlays;
        // Runs the same drain as for views, here through the overlay host.
        while (overlaysById.size() > 0) {
            int key = overlaysById.keyAt(0);
            overlays.overlayHost.disposeView(key);
        }

        owner.stateStore.data = null;
    }
}
