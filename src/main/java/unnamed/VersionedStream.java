/*
 * An abstract stream of numbered fields whose subclasses implement child, seekToField and
 * writeField. The caches are passed in rather than created, which lets a parent hand its own
 * caches to each child.
 */
package unnamed;

import android.util.ArrayMap;

/**
 * A stream of numbered fields; the three caches are shared with its children.
 */
public abstract class VersionedStream {
    public final ArrayMap primaryCache;
    public final ArrayMap secondaryCache;
    public final ArrayMap tertiaryCache;

    public VersionedStream(ArrayMap primaryCache, ArrayMap secondaryCache, ArrayMap tertiaryCache) {
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        this.tertiaryCache = tertiaryCache;
    }

    public abstract VersionedStream child();

    public abstract boolean seekToField(int fieldId);

    public abstract void writeField(int fieldId);
}
