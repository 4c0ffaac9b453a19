/*
 * Holds three fixed string sets named for actual figures, and DIVISION_BY_ZERO, the text used when
 * a division by zero has no numeric result.
 */
package kd.epm.eb.analyse.constant;

import java.util.Set;

import kd.epm.eb.common.utils.CollectionUtils;

public final class AnalyseConstant {
    public static final Set<String> ACTUAL_DT = CollectionUtils.asSet("Actual");
    public static final Set<String> ACTUAL_VERSION = CollectionUtils.asSet("ACTUAL");
    public static final Set<String> ACTUAL_CT = CollectionUtils.asSet("ActualChanges", "ControlChanges", "Occupation",
            "Execute");

    public static final String DIVISION_BY_ZERO = "N/A";
}
