package unnamed;

import android.util.ArrayMap;

/**
 * A cache of a VersionedStream. android.util.ArrayMap is final, so the map is held, not extended.
 */
public final class SmallArrayMap {
    public final ArrayMap<Object, Object> map = new ArrayMap<>();
}
