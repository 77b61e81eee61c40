/*
 * Holds a singleton instance and a static, insertion-ordered map shared by all callers.
 */
package ad.mediation;

import java.util.LinkedHashMap;

public final class MetadataRegistry {
    public static final MetadataRegistry INSTANCE = new MetadataRegistry();
    public static final LinkedHashMap cache = new LinkedHashMap();
}
