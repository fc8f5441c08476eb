/*
 * Gives an object's identity hash in hex; it is unaffected by an overridden hashCode, but it is
 * not unique.
 */
package unnamed;

public abstract class ObjectIds {
    public static String identityHex(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }
}
