/*
 * A memberless marker interface; implementers share only this type.
 */
package unnamed;

public interface SecondaryPart {
}
