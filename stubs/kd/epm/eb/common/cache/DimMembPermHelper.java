package kd.epm.eb.common.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.permission.enums.DimMembPermType;

/**
 * Stand-in for the host's member permissions: the member numbers granted to a user on a dimension of
 * a model. A dimension that has any grant is under control; one that has none is not.
 */
public class DimMembPermHelper {
    private static final Map<String, Map<Long, Set<String>>> grants = new ConcurrentHashMap<>();

    /**
     * Null when the dimension is not under control; an empty set when nothing is granted to the user.
     * Business model, view, type and the last flag pick nothing more here.
     */
    public static Set<String> getPermMembNumbers(Long userId, String dimension, Long modelId, Long busModelId,
                                                 Long viewId, DimMembPermType type, boolean flag) {
        Map<Long, Set<String>> dimensionGrants = grants.get(modelId + "/" + dimension);
        if (dimensionGrants == null) {
            return null;
        }
        return new HashSet<>(dimensionGrants.getOrDefault(userId, Collections.emptySet()));
    }

    public static void grant(Long userId, String dimension, Long modelId, Set<String> numbers) {
        grants.computeIfAbsent(modelId + "/" + dimension, k -> new HashMap<>()).put(userId, new HashSet<>(numbers));
    }
}
