/*
 * Receives one untyped value through accept.
 */
package unnamed;

public interface LayoutListener {
    void accept(Object value);
}
