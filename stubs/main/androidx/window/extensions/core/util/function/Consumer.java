/*
 * Stand-in for the device's window extension, which is not here: the consumer that receives
 * layout updates.
 */
package androidx.window.extensions.core.util.function;

public interface Consumer<T> {
    void accept(T value);
}
