/*
 * A mutable holder that pairs one primary part with one secondary part.
 */
package unnamed;

public final class PartPair {
    public PrimaryPart primary;

    public SecondaryPart secondary;
}
