/*
 * Holds the ListenerRegistry given at construction, fixed for the holder's lifetime.
 */
package unnamed;

public final class ListenerOwner {
    public final ListenerRegistry registry;

    public ListenerOwner(ListenerRegistry registry) {
        this.registry = registry;
    }
}
