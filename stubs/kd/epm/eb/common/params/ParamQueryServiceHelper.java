package kd.epm.eb.common.params;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's model parameter service: gives the values set for a model beforehand.
 */
public class ParamQueryServiceHelper {
    private static final Map<String, Long> values = new ConcurrentHashMap<>();

    /**
     * Null when the value was never set for that model.
     */
    public static Long getChildLong(Long modelId, ParamEnum param, String key) {
        return values.get(modelId + "/" + param + "/" + key);
    }

    public static void setChildLong(Long modelId, ParamEnum param, String key, Long value) {
        values.put(modelId + "/" + param + "/" + key, value);
    }
}
