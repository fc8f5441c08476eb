/*
 * Sizes hash maps ahead of time: n=3 gives 3/0.75+1, which is capacity 5, and n below 3 gives n+1.
 */
package unnamed;

public abstract class CollectionHelpers {
    /**
     * A hash capacity that holds n entries under the default load factor of 0.75 without growing.
     */
    public static int capacityFor(int n) {
        return n < 3 ? n + 1 : (int) (n / 0.75F + 1.0F);
    }
}
