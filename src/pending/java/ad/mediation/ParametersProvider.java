/*
 * Returns the globally stored parameter map, or an immutable empty map when that map is null or
 * empty.
 */
package ad.mediation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ParametersProvider implements ParametersSource {
    @Override
    public final synchronized Map<String, String> getParameters() {
        HashMap<String, String> map = com.fyber.b_2.a().a.a;
        if (map == null || map.isEmpty()){
            return Collections.emptyMap();
        }
        return map;
    }
}
