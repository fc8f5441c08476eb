/*
 * Removes views from a shared SparseArray by id and detaches them from their parent.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Disposes the views of one registry by id.
 */
public final class ViewHost {
    public final SparseArray<View> registry;

    public ViewHost(SparseArray<View> registry) {
        this.registry = registry;
    }

    /**
     * Removes id from the registry, which ResetAction's loops rely on, and detaches its view.
     */
    public final void disposeView(int id) {
        // Fetched before removal, since the array no longer holds the view afterwards; an unknown
        // id yields null and removes nothing.
        View view = this.registry.get(id);
        this.registry.remove(id);
        // A view without a ViewGroup parent is only dropped from the registry.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
