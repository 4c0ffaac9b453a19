package kd.epm.eb.common.cache;

import java.util.List;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * Stand-in for the host's model cache: the metadata of one model.
 */
public interface IModelCacheHelper {

    Model getModelobj();

    /**
     * Null when the model has no such dimension.
     */
    Dimension getDimension(String number);

    /**
     * The business model's dimensions, in its order.
     */
    List<Dimension> getDimensionListByBusModel(Long busModelId);

    /**
     * Null when the dimension or the member is unknown.
     */
    Member getMember(String dimension, Long viewId, Long memberId);
}
