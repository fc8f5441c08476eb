/*
 * Base whose parent context and active flag are fixed at construction; subclasses define how
 * complete and completeInternal handle a final state.
 */
package unnamed;

public abstract class CoroutineBase {
    public final ContextElement parentContext;
    public final boolean active;

    public CoroutineBase(ContextElement parentContext, boolean active) {
        this.parentContext = parentContext;
        this.active = active;
    }

    public abstract void complete(Object state);

    public abstract void completeInternal(Object state);
}
