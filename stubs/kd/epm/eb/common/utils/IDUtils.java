package kd.epm.eb.common.utils;

/**
 * Stand-in for the EPM library's id helpers.
 */
public class IDUtils {

    /**
     * An id is unset when it is null or 0.
     */
    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }
}
