/*
 * An immutable pair used both for building maps and for method calls; get reads a call's argument
 * map.
 */
package unnamed;

import java.util.Map;

/**
 * A pair: a map entry, or a method call whose first is the method name and second the arguments
 * map.
 */
public final class KeyValue {
    public final Object first;
    public final Object second;

    public KeyValue(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The argument under key, or null when there are no arguments or no such key.
     */
    public final Object get(String key) {
        // A second that is not a Map throws ClassCastException, as with a plain entry pair.
        Map arguments = (Map) this.second;
        return arguments == null ? null : arguments.get(key);
    }
}
