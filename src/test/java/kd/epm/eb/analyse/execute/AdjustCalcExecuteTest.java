/*
 * Checks the adjust column: which bills are summed, which audit trail member the amounts book to,
 * how custom and other dimensions get their members, and that adjustments stay within the members
 * the user may read. Bills are written straight into the bill tables with
 * AnalyseExample.adjustBill, with fids derived from the unique model id.
 */
package kd.epm.eb.analyse.execute;

import static kd.epm.eb.analyse.Fixture.key;
import static kd.epm.eb.analyse.example.AnalyseExample.adjustBill;
import static kd.epm.eb.analyse.example.AnalyseExample.memberId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.epm.eb.analyse.Fixture;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.example.AnalyseExample;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;

import org.junit.jupiter.api.Test;

class AdjustCalcExecuteTest {
    /**
     * A bill needs this status to be counted.
     */
    private static final String PASS = AdjustBillStateEnum.PASS.getShortNumber();

    @Test
    void adjustSumsThePassedBillsOfTheModel() {
        Fixture fixture = new Fixture().budget("E1", "FY2025.M03", 1000);
        long model = fixture.modelId;
        // E1 sums to 100 - 30 = 70 from the passed bills; the bill with status A adds nothing.
        adjustBill(model, model, model * 10 + 1, PASS, "E1", "FY2025.M03", 100);
        adjustBill(model, model, model * 10 + 2, PASS, "E1", "FY2025.M03", -30);
        adjustBill(model, model, model * 10 + 3, PASS, "E2", "FY2025.M03", 40);
        adjustBill(model, model, model * 10 + 4, "A", "E1", "FY2025.M03", 500);
        long otherModel = new Fixture().modelId;
        // This bill has the other fixture's model but this business model, and it still stays out,
        // so bills are matched on their model.
        adjustBill(otherModel, model, otherModel * 10 + 1, PASS, "E1", "FY2025.M03", 700);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        AnalyseData e1 = rows.get(key("E1", "FY2025.M03"));
        assertEquals("1000", fixture.value(e1, AnalyseTypeEnum.BUDGET));
        assertEquals("70.00", fixture.value(e1, AnalyseTypeEnum.ADJUST));
        // A row that only has an adjustment appears with it.
        AnalyseData e2 = rows.get(key("E2", "FY2025.M03"));
        assertEquals("40.00", fixture.value(e2, AnalyseTypeEnum.ADJUST));
        assertNull(fixture.value(e2, AnalyseTypeEnum.BUDGET));
    }

    @Test
    void adjustmentsGoToTheAuditTrailMemberOfTheAdjustSmallParameter() {
        // AdjustSmall is requested so that its row can appear in the result.
        Fixture fixture = new Fixture().members("AuditTrail", "EntityInput", "AdjustSmall")
                .budget("E1", "FY2025.M03", 1000);
        long model = fixture.modelId;
        // Points this model's BG004 adjust_small setting at the AdjustSmall member's id, which
        // sends the bill's amount to that audit trail member instead of EntityInput.
        ParamQueryServiceHelper.setChildLong(model, ParamEnum.BG004, "adjust_small",
                memberId(model, "AuditTrail", "AdjustSmall"));
        adjustBill(model, model, model * 10 + 1, PASS, "E1", "FY2025.M03", 60);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        // The EntityInput row keeps its budget but gets no adjustment.
        assertNull(fixture.value(rows.get(key("E1", "FY2025.M03")), AnalyseTypeEnum.ADJUST));
        AnalyseDataKey adjustSmall = new AnalyseDataKey(
                new String[]{"E1", "A1", "FY2025.M03", "Budget", "V1", "CurrentPeriod", "AdjustSmall"});
        assertEquals("60.00", fixture.value(rows.get(adjustSmall), AnalyseTypeEnum.ADJUST));
    }

    @Test
    void aCustomDimensionReadsTheColumnOfItsPlaceAmongTheCustomDimensions() {
        Fixture fixture = new Fixture().members("Channel", "C1");
        long model = fixture.modelId;
        ModelCacheContext cache = ModelCacheContext.getOrCreate(model);
        // Project and Channel are custom dimensions added in this order, so Channel is the second
        // custom dimension; ids 900 and 901 in the model's block lie clear of the 39 members that
        // loadModel assigns.
        cache.addDimension(model, new Dimension("Project", true).addMember(new Member(model * 1000 + 900, "P1")));
        cache.addDimension(model, new Dimension("Channel", true).addMember(new Member(model * 1000 + 901, "C1")));
        List<String> dims = new ArrayList<>(AnalyseExample.DIMS);
        // Only Channel is analysed; Project sits in the cache but not in the key.
        dims.add("Channel");
        fixture.parameter.setAnalyseDims(dims);
        adjustBill(model, model, model * 10 + 1, PASS, "E1", "FY2025.M03", 40);
        // Channel's member goes into fcustomdim2 because Channel is the second custom dimension,
        // so the test passes only if the adjust read picks the column by that place.
        DB.execute(BgBaseConstant.epm, "UPDATE t_eb_adjdetail SET fcustomdim1 = ?, fcustomdim2 = ? WHERE fid = ?",
                model * 1000 + 900, model * 1000 + 901, model * 10 + 1);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        AnalyseDataKey channel = new AnalyseDataKey(
                new String[]{"E1", "A1", "FY2025.M03", "Budget", "V1", "CurrentPeriod", "EntityInput", "C1"});
        assertEquals("40.00", fixture.value(rows.get(channel), AnalyseTypeEnum.ADJUST));
    }

    @Test
    void aDimensionWithoutAnAdjustColumnIsNone() {
        Fixture fixture = new Fixture().members("Scenario", "S1");
        long model = fixture.modelId;
        // This is a non-custom dimension for which the adjust detail table has no column.
        ModelCacheContext.getOrCreate(model).addDimension(model,
                new Dimension("Scenario", false).addMember(new Member(model * 1000 + 900, "S1")));
        List<String> dims = new ArrayList<>(AnalyseExample.DIMS);
        dims.add("Scenario");
        fixture.parameter.setAnalyseDims(dims);
        adjustBill(model, model, model * 10 + 1, PASS, "E1", "FY2025.M03", 40);

        Map<AnalyseDataKey, AnalyseData> rows = fixture.run();

        AnalyseDataKey none = new AnalyseDataKey(
                new String[]{"E1", "A1", "FY2025.M03", "Budget", "V1", "CurrentPeriod", "EntityInput", "None"});
        // The bill cannot name a Scenario member, so its amount books under the member number
        // None.
        assertEquals("40.00", fixture.value(rows.get(none), AnalyseTypeEnum.ADJUST));
    }

    @Test
    void adjustKeepsToTheMembersTheUserMayRead() {
        // User 1 is granted nothing; is granted only E2 and asks for E1; asks for the adjust column alone.
        assertNoAdjust(new Fixture(), 2L);
        assertNoAdjust(new Fixture().members("Entity", "E1"), 1L);
        assertNoAdjust(new Fixture().columns(AnalyseTypeEnum.ADJUST), 1L);
    }

    /**
     * The fixture has no budget fact, so only an adjustment could make a row; an empty result
     * shows that the adjustment was dropped.
     */
    private static void assertNoAdjust(Fixture fixture, long userGrantedE2) {
        long model = fixture.modelId;
        // Granting E2 to the given user puts Entity under control, while the bill is on E1, which
        // the parameter's user 1 is never granted here.
        DimMembPermHelper.grant(userGrantedE2, "Entity", model, CollectionUtils.asSet("E2"));
        adjustBill(model, model, model * 10 + 1, PASS, "E1", "FY2025.M03", 40);
        assertTrue(fixture.run().isEmpty());
    }
}
