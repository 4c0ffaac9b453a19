/*
 * Checks the growth columns. An amount is the current value less the base value a year or a month
 * earlier, a rate divides that amount by the base, and a zero base gives N/A. calcYoYPeriod is
 * also tested directly for each period type.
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

class BudgetYoYMoMCalcExecuteTest {

    @Test
    void budgetGrowthComparesWithTheBasePeriods() {
        Fixture fixture = new Fixture().budget("E1", "FY2025.M03", 1200).budget("E1", "FY2025.M02", 1000)
                .budget("E1", "FY2024.M03", 800).budget("E2", "FY2025.M03", 100).budget("E2", "FY2025.M02", 0);
        // Rates are rounded to two places here; the actual test below leaves the scale unset and
        // gets four places.
        fixture.parameter.getSetParam().setRateScale(2);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        // The base periods are read but leave the result.
        assertEquals(CollectionUtils.asSet(key("E1", "FY2025.M03"), key("E2", "FY2025.M03")), rows.keySet());
        AnalyseData e1 = rows.get(key("E1", "FY2025.M03"));
        assertEquals("400", fixture.value(e1, AnalyseTypeEnum.BUDGET_YOY_AMOUNT));
        // For E1, year on year is 1200 - 800 = 400 and 400 / 800 = 0.50, and month on month is
        // 1200 - 1000 = 200 and 200 / 1000 = 0.20.
        assertEquals("0.50", fixture.value(e1, AnalyseTypeEnum.BUDGET_YOY_RATE));
        assertEquals("200", fixture.value(e1, AnalyseTypeEnum.BUDGET_MOM_AMOUNT));
        assertEquals("0.20", fixture.value(e1, AnalyseTypeEnum.BUDGET_MOM_RATE));
        // E2 has no base a year before, and a zero base the month before.
        AnalyseData e2 = rows.get(key("E2", "FY2025.M03"));
        assertNull(fixture.value(e2, AnalyseTypeEnum.BUDGET_YOY_AMOUNT));
        assertEquals("100", fixture.value(e2, AnalyseTypeEnum.BUDGET_MOM_AMOUNT));
        // A zero base still gives the amount 100 - 0, but the rate would divide by zero, so it
        // reads N/A.
        assertEquals("N/A", fixture.value(e2, AnalyseTypeEnum.BUDGET_MOM_RATE));
    }

    @Test
    void actualGrowthComparesTheActualColumn() {
        Fixture fixture = new Fixture().columns(AnalyseTypeEnum.BUDGET, AnalyseTypeEnum.ACTUAL,
                AnalyseTypeEnum.ACTUAL_YOY_AMOUNT, AnalyseTypeEnum.ACTUAL_YOY_RATE, AnalyseTypeEnum.ACTUAL_MOM_AMOUNT,
                AnalyseTypeEnum.ACTUAL_MOM_RATE).budget("E1", "FY2025.M03", 2000)
                .actual("E1", "FY2025.M03", "ControlChanges", 600).actual("E1", "FY2025.M02", "ControlChanges", 500)
                .actual("E1", "FY2024.M03", "ControlChanges", 400);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        assertEquals(CollectionUtils.asSet(key("E1", "FY2025.M03")), rows.keySet());
        AnalyseData e1 = rows.get(key("E1", "FY2025.M03"));
        // The actual growth uses the ACTUAL column: 600 - 400 = 200 and 200 / 400 = 0.5000, then
        // month on month 600 - 500 = 100 and 100 / 500 = 0.2000.
        assertEquals("200", fixture.value(e1, AnalyseTypeEnum.ACTUAL_YOY_AMOUNT));
        assertEquals("0.5000", fixture.value(e1, AnalyseTypeEnum.ACTUAL_YOY_RATE));
        assertEquals("100", fixture.value(e1, AnalyseTypeEnum.ACTUAL_MOM_AMOUNT));
        assertEquals("0.2000", fixture.value(e1, AnalyseTypeEnum.ACTUAL_MOM_RATE));
    }

    @Test
    void yearOnYearGoesBackOneYearInPeriodsOfTheSameType() {
        // The execute is built directly, outside any analysis, to test the period arithmetic
        // alone.
        BudgetYoYMoMCalcExecute execute = new BudgetYoYMoMCalcExecute();
        assertEquals("FY2023", execute.calcYoYPeriod("FY2024"));
        assertEquals("FY2023.H2", execute.calcYoYPeriod("FY2024.H2"));
        assertEquals("FY2023.Q3", execute.calcYoYPeriod("FY2024.Q3"));
        assertEquals("FY2023.M01", execute.calcYoYPeriod("FY2024.M01"));
        // A period that is neither a fiscal year nor a part of one has no year-earlier period, so
        // the method returns null.
        assertNull(execute.calcYoYPeriod("Total"));
    }
}
