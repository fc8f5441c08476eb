/*
 * Declares no members; it marks implementing types only.
 */
package unnamed;

public interface SlotOwner {
}
