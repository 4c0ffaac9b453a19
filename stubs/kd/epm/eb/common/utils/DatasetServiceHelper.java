package kd.epm.eb.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.Dataset;

/**
 * Stand-in for the host's dataset service: gives the datasets the host added.
 */
public class DatasetServiceHelper {
    private static final DatasetServiceHelper helper = new DatasetServiceHelper();

    private final Map<Long, Dataset> datasets = new ConcurrentHashMap<>();

    public static DatasetServiceHelper getInstance() {
        return helper;
    }

    /**
     * Null for an unknown id.
     */
    public Dataset getDataSet(Long datasetId) {
        return datasets.get(datasetId);
    }

    public void addDataSet(Dataset dataset) {
        datasets.put(dataset.getId(), dataset);
    }
}
