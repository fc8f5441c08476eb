/*
 * Supplies the value that LazyValue creates on its first get.
 */
package unnamed;

public interface InstanceFactory {
    Object get();
}
