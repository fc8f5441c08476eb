/*
 * Keeps overlay views by int id, with a ViewHost that disposes entries from this same array.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

public final class OverlayRegistry {
    public final SparseArray<View> overlays = new SparseArray<>();
    public final ViewHost overlayHost = new ViewHost(overlays);
}
