package unnamed;

public final class EmptyContext implements ContextElement {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final String toString() {
        return "EmptyContext";
    }
}
