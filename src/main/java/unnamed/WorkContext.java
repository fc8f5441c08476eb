/*
 * Memberless marker interface for work contexts.
 */
package unnamed;

public interface WorkContext {
}
