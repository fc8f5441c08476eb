/*
 * A frame that links to another CallerFrame through getFuture.
 */
package unnamed;

public interface CallerFrame {
    CallerFrame getFuture();
}
