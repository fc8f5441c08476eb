/*
 * Tests whether a sidecar display feature's bounds start at the left or top edge, meaning rect
 * left or top is 0; invoke casts its single argument and applies that test.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class EdgeFeatureFilter extends ArityFunction implements UnaryFunction {
    public static final EdgeFeatureFilter INSTANCE = new EdgeFeatureFilter(1);

    public final Boolean isAtLeftOrTopEdge(SidecarDisplayFeature feature) {
        return feature.getRect().left == 0 || feature.getRect().top == 0;
    }

    @Override
    public final Object invoke(Object obj) {
        return isAtLeftOrTopEdge((SidecarDisplayFeature) obj);
    }

    public EdgeFeatureFilter(int arity) {
        super(arity);
    }
}
