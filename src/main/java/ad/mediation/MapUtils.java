package ad.mediation;

import java.util.Map;

public final class MapUtils {
	private MapUtils() {
	}

	/** The value under key, or null when the map is null or lacks it. */
	public static <K, V> V get(Map<K, V> map, K key) {
		// A null value stored under key also gives null.
		return map == null ? null : map.get(key);
	}
}
