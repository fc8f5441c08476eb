/*
 * A LayoutListener subtype; it is the type ListenerRegistry.remove accepts.
 */
package unnamed;

public interface LayoutCallback extends LayoutListener {
}
