/*
 * Holds the display-feature list of one window layout, as WindowLayoutFactory builds it.
 */
package unnamed;

import java.util.List;

/**
 * The window layout handed to listeners: the device's display features.
 */
public final class FoldingLayout {
    public final List<?> displayFeatures;

    public FoldingLayout(List<?> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
