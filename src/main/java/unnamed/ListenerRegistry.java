/*
 * Removes a given LayoutCallback from the registry's listeners.
 */
package unnamed;

public interface ListenerRegistry {
    void remove(LayoutCallback listener);
}
