/*
 * Builds insertion-ordered maps from KeyValue pairs and looks up keys strictly.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapBuilder {
    /**
     * A map of the pairs in the given order; a later pair replaces an earlier one with the same key.
     */
    public static <K, V> Map<K, V> buildMap(KeyValue[] pairs) {
        // Sized so the pairs fit without resizing: 4 pairs give capacity 6.
        LinkedHashMap<K, V> map = new LinkedHashMap<>(CollectionHelpers.capacityFor(pairs.length));
        for (KeyValue pair : pairs) {
            @SuppressWarnings("unchecked")
            K key = (K) pair.first;
            @SuppressWarnings("unchecked")
            V value = (V) pair.second;
            // For a repeated key, LinkedHashMap keeps the first key's position and the last value.
            map.put(key, value);
        }
        return map;
    }

    /**
     * The value under key; unlike Map.get, an absent key throws NoSuchElementException.
     */
    public static <K, V> V lookup(Map<K, V> map, K key) {
        // containsKey tells an absent key apart from a key mapped to null; for the latter, null is
        // returned.
        if (!map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return map.get(key);
    }
}
