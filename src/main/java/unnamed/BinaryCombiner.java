package unnamed;

/**
 * Defines an operation combining two values into one.
 */
public interface BinaryCombiner extends Operation {
    /**
     * Operands and result are untyped, so implementations cast as needed.
     */
    Object combine(Object x, Object y);
}
