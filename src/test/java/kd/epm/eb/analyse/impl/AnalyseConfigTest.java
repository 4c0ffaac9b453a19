/*
 * Checks that AnalyseConfig gives its default analysis columns in a fixed order of types, each
 * numbered by its position, and that a column's name can be replaced and then restored to its
 * default by setting null.
 */
package kd.epm.eb.analyse.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.face.IAnalyseColumn;

import org.junit.jupiter.api.Test;

class AnalyseConfigTest {

    @Test
    void defaultColumnsAreNumberedInOrderAndNamedByTheirType() {
        List<IAnalyseColumn> columns = AnalyseConfig.defaultAnalyseColumns();

        AnalyseTypeEnum[] types = {AnalyseTypeEnum.BUDGET, AnalyseTypeEnum.INIT_ACTUAL, AnalyseTypeEnum.ACTUAL,
                AnalyseTypeEnum.OCCUPY, AnalyseTypeEnum.EXECUTE, AnalyseTypeEnum.BALANCE, AnalyseTypeEnum.ADJUST,
                AnalyseTypeEnum.BUDGET_YOY_AMOUNT, AnalyseTypeEnum.BUDGET_YOY_RATE, AnalyseTypeEnum.BUDGET_MOM_AMOUNT,
                AnalyseTypeEnum.BUDGET_MOM_RATE};
        // The sizes are compared first, so the loop never reads past the end of either the list or
        // the array.
        assertEquals(types.length, columns.size());
        for (int i = 0; i < types.length; i++) {
            // The column number must equal the zero-based position; index 6 is therefore the
            // ADJUST column read below.
            assertEquals(i, columns.get(i).getAnalyseCol());
            assertEquals(types[i], columns.get(i).getAnalyseType());
        }

        IAnalyseColumn adjust = columns.get(6);
        assertEquals("累计调整数", adjust.getAnalyseColName());
        adjust.setAnalyseColName("Adjusted");
        assertEquals("Adjusted", adjust.getAnalyseColName());
        // Setting null brings back the default name instead of leaving the name null.
        adjust.setAnalyseColName(null);
        assertEquals("累计调整数", adjust.getAnalyseColName());
    }
}
