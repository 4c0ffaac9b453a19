/*
 * Joins values by String.valueOf; equals accepts nulls.
 */
package kd.epm.eb.common.utils;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the EPM library's string helpers.
 */
public class StringUtils {

    public static String join(Collection<?> values, String separator) {
        return values.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }
}
