/*
 * Zero-argument action bound to one owner and one layout callback; invoking it removes that
 * callback from the owner's registry and returns the Done marker, so callers can unregister later.
 */
package unnamed;

public final class ListenerRemovalAction extends ArityFunction implements ZeroArgFunction {
    public final ListenerOwner owner;
    public final LayoutCallback listener;

    public ListenerRemovalAction(ListenerOwner listenerOwner, LayoutCallback layoutCallback) {
        super(0);
        this.owner = listenerOwner;
        this.listener = layoutCallback;
    }

    @Override
    public final Object invoke() {
        this.owner.registry.remove(this.listener);
        return Done.INSTANCE;
    }
}
