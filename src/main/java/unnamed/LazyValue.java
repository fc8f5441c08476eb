/*
 * A lazy holder that uses double-checked locking around a volatile field.
 */
package unnamed;

/**
 * Creates its value with factory on the first get, once even across threads, and returns the same
 * value after.
 */
public final class LazyValue {
    public InstanceFactory factory;
    public volatile Object value;

    public LazyValue(InstanceFactory factory) {
        this.factory = factory;
    }

    public final Object get() {
        // The volatile read lets callers skip the lock once the value is set.
        Object result = this.value;
        if (result != null) {
            return result;
        }
        synchronized (this) {
            if (this.value == null) {
                this.value = this.factory.get();
                // Dropping the factory lets whatever it references be collected.
                this.factory = null;
            }
            return this.value;
        }
    }
}
