/*
 * A ContextElement with no content, shared through its INSTANCE field.
 */
package unnamed;

public final class EmptyContext implements ContextElement {
    public static final EmptyContext INSTANCE = new EmptyContext();
}
