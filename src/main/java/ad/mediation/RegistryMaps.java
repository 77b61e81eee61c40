/*
 * Exposes a primary and a secondary insertion-ordered map for registry entries.
 */
package ad.mediation;

import java.util.LinkedHashMap;

public interface RegistryMaps<T extends RegistryEntry<?>> {
    LinkedHashMap getPrimaryMap();
    LinkedHashMap getSecondaryMap();
}
