package ad.mediation;

import java.util.Map;

/**
 * Parameters an analytics event carries, by name.
 */
public interface ParamsHolder {
    /**
     * Keys are parameter names, and values may be of any type.
     */
    Map<String, ?> toMap();
}
