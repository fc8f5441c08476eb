/*
 * Wraps a WindowLayoutInfo's display features into a FoldingLayout for layout listeners.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

public abstract class WindowLayoutFactory {
    public static FoldingLayout createLayout(Context context, WindowLayoutInfo info) {
        return new FoldingLayout(info.getDisplayFeatures());
    }
}
