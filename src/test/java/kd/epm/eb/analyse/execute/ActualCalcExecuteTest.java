/*
 * Checks how actual facts reach the budget rows. Each change type fills its own column, and
 * balance subtracts the actual column from the budget. A second analysis on the same parameter,
 * with other columns and no period members, must still give correct values.
 */
package kd.epm.eb.analyse.execute;

import static kd.epm.eb.analyse.Fixture.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import kd.epm.eb.analyse.Fixture;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.common.utils.CollectionUtils;

import org.junit.jupiter.api.Test;

class ActualCalcExecuteTest {

    /**
     * E1 has a budget and all four kinds of actual data; E2 has only actual data.
     */
    private static Fixture withActualData() {
        return new Fixture().budget("E1", "FY2025.M03", 1000)
                .actual("E1", "FY2025.M03", "ControlChanges", 400)
                .actual("E1", "FY2025.M03", "ActualChanges", 300)
                .actual("E1", "FY2025.M03", "Occupation", 100)
                .actual("E1", "FY2025.M03", "Execute", 200)
                .actual("E2", "FY2025.M03", "ControlChanges", 50)
                .actual("E2", "FY2025.M03", "ActualChanges", 20);
    }

    @Test
    void budgetRowsTakeTheValuesOfTheirActualRows() {
        Fixture fixture = withActualData();

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        // The actual rows leave the result; E2's actual value gets a budget row of its own.
        assertEquals(CollectionUtils.asSet(key("E1", "FY2025.M03"), key("E2", "FY2025.M03")), rows.keySet());
        AnalyseData e1 = rows.get(key("E1", "FY2025.M03"));
        // ControlChanges feeds ACTUAL, ActualChanges feeds INIT_ACTUAL, Occupation feeds OCCUPY
        // and Execute feeds EXECUTE.
        assertEquals("400", fixture.value(e1, AnalyseTypeEnum.ACTUAL));
        assertEquals("300", fixture.value(e1, AnalyseTypeEnum.INIT_ACTUAL));
        assertEquals("100", fixture.value(e1, AnalyseTypeEnum.OCCUPY));
        assertEquals("200", fixture.value(e1, AnalyseTypeEnum.EXECUTE));
        AnalyseData e2 = rows.get(key("E2", "FY2025.M03"));
        assertEquals("50", fixture.value(e2, AnalyseTypeEnum.ACTUAL));
        // E2's row exists only through its actual data, so its budget column stays empty.
        assertNull(fixture.value(e2, AnalyseTypeEnum.BUDGET));
        assertEquals("20", fixture.value(e2, AnalyseTypeEnum.INIT_ACTUAL));
    }

    @Test
    void balanceIsBudgetLessActual() {
        Fixture fixture = withActualData();

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        // E1 is 1000 - 400 = 600, which takes only the ACTUAL column and not the other actual
        // kinds; E2 has no budget, which counts as zero, giving 0 - 50 = -50.
        assertEquals("600", fixture.value(rows.get(key("E1", "FY2025.M03")), AnalyseTypeEnum.BALANCE));
        assertEquals("-50", fixture.value(rows.get(key("E2", "FY2025.M03")), AnalyseTypeEnum.BALANCE));
    }

    @Test
    void aSecondAnalysisWithFewerColumnsFillsOnlyItsOwn() {
        Fixture fixture = withActualData();
        // The first run works on the same model and parameter, and the second run's values must
        // not depend on it.
        fixture.run();

        // No ACTUAL column this time, and no period members: every period with data is asked for.
        fixture.columns(AnalyseTypeEnum.BUDGET, AnalyseTypeEnum.INIT_ACTUAL, AnalyseTypeEnum.BUDGET_MOM_AMOUNT)
                .budget("E1", "FY2025.M02", 900);
        fixture.parameter.getAnalyseMemberMap().remove("BudgetPeriod");
        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        AnalyseData e1 = rows.get(key("E1", "FY2025.M03"));
        assertEquals("300", fixture.value(e1, AnalyseTypeEnum.INIT_ACTUAL));
        // Without period members both months are read, so the month-on-month amount is 1000 - 900
        // = 100, and FY2025.M02 keeps its own row with its budget of 900.
        assertEquals("100", fixture.value(e1, AnalyseTypeEnum.BUDGET_MOM_AMOUNT));
        assertEquals("900", fixture.value(rows.get(key("E1", "FY2025.M02")), AnalyseTypeEnum.BUDGET));
    }
}
