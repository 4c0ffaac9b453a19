/*
 * Keeps one cache per model id in a static map, made on first request; dimensions are found by
 * number, and per business model in the order addDimension adds them.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * Stand-in for the host's model cache: one cache a model, filled by the host with addDimension.
 */
public class ModelCacheContext implements IModelCacheHelper {
    private static final Map<Long, ModelCacheContext> contexts = new ConcurrentHashMap<>();

    private final Model model;
    private final Map<String, Dimension> dimensions = new ConcurrentHashMap<>();
    private final Map<Long, List<Dimension>> busModelDimensions = new ConcurrentHashMap<>();

    private ModelCacheContext(Model model) {
        this.model = model;
    }

    public static ModelCacheContext getOrCreate(Long modelId) {
        return contexts.computeIfAbsent(modelId, id -> new ModelCacheContext(new Model(id)));
    }

    /**
     * Adds the dimension to the model, last in the business model's order.
     */
    public void addDimension(Long busModelId, Dimension dimension) {
        dimensions.put(dimension.getNumber(), dimension);
        busModelDimensions.computeIfAbsent(busModelId, id -> new ArrayList<>()).add(dimension);
    }

    @Override
    public Model getModelobj() {
        return model;
    }

    @Override
    public Dimension getDimension(String number) {
        return dimensions.get(number);
    }

    @Override
    public List<Dimension> getDimensionListByBusModel(Long busModelId) {
        return busModelDimensions.getOrDefault(busModelId, Collections.emptyList());
    }

    @Override
    public Member getMember(String dimension, Long viewId, Long memberId) {
        Dimension found = getDimension(dimension);
        return found == null ? null : found.getMember(viewId, memberId);
    }
}
