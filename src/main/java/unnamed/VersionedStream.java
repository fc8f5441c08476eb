package unnamed;

/**
 * A stream of numbered fields; the three caches are shared with its children.
 */
public abstract class VersionedStream {
    public final SmallArrayMap primaryCache;
    public final SmallArrayMap secondaryCache;
    public final SmallArrayMap tertiaryCache;

    public VersionedStream(SmallArrayMap primaryCache, SmallArrayMap secondaryCache, SmallArrayMap tertiaryCache) {
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        this.tertiaryCache = tertiaryCache;
    }

    public abstract VersionedStream child();

    public abstract boolean seekToField(int fieldId);

    public abstract void writeField(int fieldId);
}
