/*
 * Keeps platform views by int id; viewHost disposes entries from this same array.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

public final class ViewRegistry {
    public final SparseArray<View> views = new SparseArray<>();
    public final ViewHost viewHost = new ViewHost(views);
}
