package kd.epm.eb.common.shrek.util;

import kd.epm.eb.common.cache.impl.Dataset;

/**
 * Stand-in for the EPM library's OLAP helpers.
 */
public class ShrekOlapUtils {

    /**
     * The number of the dataset's cube, which is the dataset's own number.
     */
    public static String getCubeNumber(Dataset dataset) {
        return dataset.getNumber();
    }
}
