/*
 * Tests the executor end to end on fresh models. Each test loads facts and bills through the
 * fixture, changes the parameter as a caller would, runs it and checks the row keys and values.
 * The tests cover query-only mode, member permission, member filtering, parameter checks and
 * failing executes. They also check for stable results over repeated runs and for separate results
 * from concurrent runs on different models.
 */
package kd.epm.eb.analyse;

import static kd.epm.eb.analyse.Fixture.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.example.AnalyseExample;
import kd.epm.eb.analyse.face.IAnalyseResult;
import kd.epm.eb.analyse.impl.AnalyseResult;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.utils.CollectionUtils;

import org.junit.jupiter.api.Test;

class AnalyseExecutorTest {

    @Test
    void queryOnlyGivesTheCubeValueSummedOverTheDimensionsNotAnalysed() {
        Fixture fixture = new Fixture().members("Account", "A1", "A2").budget("E1", "FY2025.M03", 100)
                .budget("E2", "FY2025.M03", 70).actual("E1", "FY2025.M03", "ControlChanges", 40);
        // The fixture's model id doubles as the dataset id, so this writes a second budget cell
        // for E1, on A2, into the same cube.
        AnalyseExample.fact(fixture.modelId, fixture.modelId, 50, "E1", "A2", "FY2025.M03", "Budget", "V1",
                "CurrentPeriod", "EntityInput");
        // With only Entity and DataType analysed, each key has two parts and Account is summed: E1
        // is 100 on A1 plus 50 on A2, giving 150. The actual 40 stays out because only the Budget
        // data type is requested.
        fixture.parameter.setAnalyseDims(Arrays.asList("Entity", "DataType"));
        fixture.parameter.getSetParam().setOnlyQuery(true);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        // Only the budget execute runs: no actual members are added and no columns are filled.
        assertEquals(2, rows.size());
        AnalyseData e1 = rows.get(new AnalyseDataKey(new String[]{"E1", "Budget"}));
        assertEquals("150", e1.getValue().toString());
        assertNull(e1.getValues());
        assertEquals("70", rows.get(new AnalyseDataKey(new String[]{"E2", "Budget"})).getValue().toString());
    }

    @Test
    void budgetAnalysisFillsTheBudgetColumn() {
        // FY2025.M02 lies outside the requested period, so its 90 gives no row.
        Fixture fixture = new Fixture().budget("E1", "FY2025.M03", 100).budget("E1", "FY2025.M02", 90);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        assertEquals(Collections.singleton(key("E1", "FY2025.M03")), rows.keySet());
        assertEquals("100", fixture.value(rows.get(key("E1", "FY2025.M03")), AnalyseTypeEnum.BUDGET));
    }

    @Test
    void permissionKeepsOnlyTheGrantedMembers() {
        Fixture granted = new Fixture().budget("E1", "FY2025.M03", 100).budget("E2", "FY2025.M03", 70);
        // User 1 is the parameter's user, set by AnalyseExample.parameter; granting it only E1
        // removes E2's row.
        DimMembPermHelper.grant(1L, "Entity", granted.modelId, CollectionUtils.asSet("E1"));
        assertEquals(Collections.singleton(key("E1", "FY2025.M03")), granted.run().keySet());

        // Under control with nothing granted to this user: a successful result without rows.
        Fixture nothing = new Fixture().budget("E1", "FY2025.M03", 100);
        // Granting E1 to user 2 puts the Entity dimension under control, while the parameter's
        // user 1 still has no grant.
        DimMembPermHelper.grant(2L, "Entity", nothing.modelId, CollectionUtils.asSet("E1"));
        assertTrue(nothing.run().isEmpty());

        nothing.parameter.getSetParam().setVerifyPermission(false);
        assertEquals(Collections.singleton(key("E1", "FY2025.M03")), nothing.run().keySet());
    }

    @Test
    void memberFilterDropsMembersWithoutData() {
        Fixture fixture = new Fixture().budget("E1", "FY2025.M03", 100).budget("E2", "FY2024.M01", 70);
        // E2's only data is in FY2024.M01, outside the requested period, so the filter drops E2
        // and writes the kept members back into the parameter's query member map.
        fixture.parameter.getSetParam().setFilterMember(true);

        assertEquals(Collections.singleton(key("E1", "FY2025.M03")), fixture.run().keySet());
        assertEquals(CollectionUtils.asSet("E1"), fixture.parameter.getQueryMemberMap().get("Entity"));

        // No member of Account has data, so no dimension keeps a member and nothing is queried.
        fixture.members("Account", "A2");
        assertTrue(fixture.run().isEmpty());
    }

    @Test
    void parameterChecksAndFailingExecutesFailTheResult() {
        // Each case breaks one required id (model 0, a null business model, dataset 0) while the
        // fixture's data stays in place.
        assertFails("体系参数不能为空。", fixture -> fixture.parameter.setModelId(0L));
        assertFails("业务模板参数不能为空。", fixture -> fixture.parameter.setBusModelId(null));
        assertFails("数据集参数不能为空。", fixture -> fixture.parameter.setDatasetId(0L));
        // The budget rows are read before the custom execute fails, and are dropped with the result.
        assertFails("custom execute failed", fixture -> fixture.columns(AnalyseTypeEnum.BUDGET, AnalyseTypeEnum.CUSTOM));
    }

    @Test
    void everyRunGivesOnlyTheRequestedPeriodWithAllItsValues() {
        String pass = AdjustBillStateEnum.PASS.getShortNumber();
        // The test repeats a hundred times with a fresh model each time, so an outcome that varies
        // between runs would show up as a failure.
        for (int run = 0; run < 100; run++) {
            Fixture fixture = new Fixture().budget("E1", "FY2024.M03", 10).budget("E1", "FY2025.M02", 20)
                    .budget("E1", "FY2025.M03", 30).actual("E1", "FY2025.M03", "ControlChanges", 3)
                    .actual("E2", "FY2024.M03", "ControlChanges", 33).actual("E2", "FY2025.M02", "ControlChanges", 44)
                    .actual("E2", "FY2025.M03", "ControlChanges", 5);
            long model = fixture.modelId;
            // Fids are derived from the unique model id, so bills from different runs never share
            // an id; FY2025.M02 is the month before the requested period.
            AnalyseExample.adjustBill(model, model, model * 10 + 1, pass, "E2", "FY2025.M02", 7);
            AnalyseExample.adjustBill(model, model, model * 10 + 2, pass, "E2", "FY2025.M03", 3);

            Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

            // The base-period rows that only actual and adjust data make leave the result too.
            assertEquals(CollectionUtils.asSet(key("E1", "FY2025.M03"), key("E2", "FY2025.M03")), rows.keySet());
            AnalyseData e2 = rows.get(key("E2", "FY2025.M03"));
            // E2 has no budget, yet its row carries the actual 5 and the adjust 3, which reads
            // back with two decimals.
            assertEquals("5", fixture.value(e2, AnalyseTypeEnum.ACTUAL));
            assertEquals("3.00", fixture.value(e2, AnalyseTypeEnum.ADJUST));
        }
    }

    @Test
    void analysesRunAtTheSameTimeEachGetTheirOwnRows() {
        for (int run = 0; run < 50; run++) {
            // The two models hold disjoint data, so if the runs shared state, one result would
            // show the other's entity.
            Fixture first = new Fixture().budget("E1", "FY2025.M03", 100);
            Fixture second = new Fixture().budget("E2", "FY2025.M03", 200);

            // The first analysis runs on the common pool while the second runs on this thread, so
            // the two can overlap.
            CompletableFuture<Map<AnalyseDataKey, AnalyseData>> firstRows = CompletableFuture.supplyAsync(first::run);
            Map<AnalyseDataKey, AnalyseData> secondRows = second.run();

            assertEquals(Collections.singleton(key("E1", "FY2025.M03")), firstRows.join().keySet());
            assertEquals(Collections.singleton(key("E2", "FY2025.M03")), secondRows.keySet());
        }
    }

    /**
     * Each failing run must report FAIL, the exact message and no rows, even when some rows were
     * read before the failure.
     */
    private static void assertFails(String message, Consumer<Fixture> change) {
        Fixture fixture = new Fixture().budget("E1", "FY2025.M03", 100);
        change.accept(fixture);
        IAnalyseResult result = AnalyseExecutor.get().execute(fixture.parameter);
        assertEquals(AnalyseResult.FAIL, result.getResult());
        assertEquals(message, result.getErrorMessage());
        assertTrue(result.getAnalyseData().isEmpty());
    }
}
