/*
 * A function that takes no arguments and returns one untyped result.
 */
package unnamed;

public interface ZeroArgFunction {
    Object invoke();
}
