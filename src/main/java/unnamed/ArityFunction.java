/*
 * Base class for functions whose argument count is fixed in arity at construction.
 */
package unnamed;

public abstract class ArityFunction {
    public final int arity;

    public ArityFunction(int arity) {
        this.arity = arity;
    }
}
