/*
 * Memberless value class with one shared INSTANCE for results that carry no data.
 */
package unnamed;

/**
 * The result of an action that has no value.
 */
public final class Done {
    public static final Done INSTANCE = new Done();
}
