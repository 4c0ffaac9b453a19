/*
 * Builds one complete analysis run from public steps that the tests also reuse: loadModel fills
 * the model cache and registers the dataset, fact writes cube cells, adjustBill writes bill rows,
 * parameter builds the request, and main chains them and prints the outcome. All state lives in
 * shared services (model cache, dataset helper, OLAP manager, database), keyed by model and
 * dataset id, so separate ids keep runs apart. loadModel must run first, because adjustBill
 * resolves member ids from the cache it fills. The cube that fact writes to is named from the same
 * dataset id that loadModel registers.
 */
package kd.epm.eb.analyse.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.db.DB;
import kd.epm.eb.analyse.AnalyseExecutor;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.face.IAnalyseColumn;
import kd.epm.eb.analyse.face.IAnalyseResult;
import kd.epm.eb.analyse.impl.AnalyseConfig;
import kd.epm.eb.analyse.impl.AnalyseParameter;
import kd.epm.eb.analyse.impl.AnalyseResult;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.olap.service.OlapManager;

/**
 * Does the host's part with the stand-ins of stubs/: loads a small model, budget and actual facts over
 * two years' months and one passed adjust bill, then runs a budget analysis with the default columns
 * and prints every row.
 */
public class AnalyseExample {

    /**
     * The model's dimensions; a fact names its members in this order.
     */
    public static final List<String> DIMS = Arrays.asList("Entity", "Account", "BudgetPeriod", "DataType",
            "Version", "ChangeType", "AuditTrail");

    public static void main(String[] args) {
        // Model, business model and dataset get distinct ids; the dataset id also names the cube,
        // here Cube100.
        long modelId = 1L;
        long busModelId = 10L;
        long datasetId = 100L;
        loadModel(modelId, busModelId, datasetId);
        for (int year = 2024; year <= 2025; year++) {
            for (int month = 1; month <= 12; month++) {
                String period = String.format("FY%d.M%02d", year, month);
                // The budget grows with year and month, so growth columns are nonzero: FY2025.M03
                // gives 1000 * 2 + 100 * 3 = 2300, FY2025.M02 gives 2200 and FY2024.M03 gives
                // 1300.
                long budget = 1000L * (year - 2023) + 100L * month;
                for (String entity : new String[]{"E1", "E2"}) {
                    fact(modelId, datasetId, budget, entity, "A1", period, "Budget", "V1", "CurrentPeriod", "EntityInput");
                    // Each actual change type is a fixed share of the budget, computed with
                    // integer division; for 2300 the four values are 1150, 575, 230 and 460.
                    fact(modelId, datasetId, budget / 2, entity, "A1", period, "Actual", "ACTUAL", "ControlChanges", "EntityInput");
                    fact(modelId, datasetId, budget / 4, entity, "A1", period, "Actual", "ACTUAL", "ActualChanges", "EntityInput");
                    fact(modelId, datasetId, budget / 10, entity, "A1", period, "Actual", "ACTUAL", "Occupation", "EntityInput");
                    fact(modelId, datasetId, budget / 5, entity, "A1", period, "Actual", "ACTUAL", "Execute", "EntityInput");
                }
            }
        }
        // One passed bill of 150 on E1 in FY2025.M03, the very cell the parameter asks for; it
        // relies on the member ids that loadModel put in the cache.
        adjustBill(modelId, busModelId, 1L, AdjustBillStateEnum.PASS.getShortNumber(), "E1", "FY2025.M03", 150);

        AnalyseParameter parameter = parameter(modelId, busModelId, datasetId);
        IAnalyseResult result = AnalyseExecutor.get().execute(parameter);
        System.out.println(result.getResult() == AnalyseResult.SUCCESS ? "result: success"
                : "result: fail, " + result.getErrorMessage());
        // The rows are copied into a map ordered by the key's text, so the printout keeps one
        // order from run to run whatever order the result map iterates in.
        Map<AnalyseDataKey, AnalyseData> rows = new TreeMap<>(Comparator.comparing(AnalyseDataKey::toString));
        rows.putAll(result.getAnalyseData());
        for (Map.Entry<AnalyseDataKey, AnalyseData> row : rows.entrySet()) {
            System.out.println(row.getKey());
            // A column's getAnalyseCol is its index into the row's value array.
            for (IAnalyseColumn column : parameter.getAnalyseColumns()) {
                System.out.println("    " + column.getAnalyseColName() + ": "
                        + row.getValue().getValues()[column.getAnalyseCol()]);
            }
        }
    }

    /**
     * The parameter of the example's analysis: both entities on A1 in FY2025.M03 of the budget members,
     * with the default columns.
     */
    public static AnalyseParameter parameter(long modelId, long busModelId, long datasetId) {
        AnalyseParameter parameter = new AnalyseParameter();
        parameter.setModelId(modelId);
        parameter.setBusModelId(busModelId);
        parameter.setDatasetId(datasetId);
        parameter.setUserId(1L);
        // All seven dimensions are analysed, so each result key holds one member per dimension in
        // DIMS order.
        parameter.setAnalyseDims(DIMS);
        Map<String, Set<String>> members = new HashMap<>();
        members.put("Entity", CollectionUtils.asSet("E1", "E2"));
        members.put("Account", CollectionUtils.asSet("A1"));
        // Only this period is requested; as the tests show, rows on base periods and on actual
        // members are read during the run but do not stay in the result.
        members.put("BudgetPeriod", CollectionUtils.asSet("FY2025.M03"));
        members.put("DataType", CollectionUtils.asSet("Budget"));
        members.put("Version", CollectionUtils.asSet("V1"));
        members.put("ChangeType", CollectionUtils.asSet("CurrentPeriod"));
        members.put("AuditTrail", CollectionUtils.asSet("EntityInput"));
        parameter.setAnalyseMemberMap(members);
        parameter.setAnalyseColumns(AnalyseConfig.defaultAnalyseColumns());
        return parameter;
    }

    /**
     * Loads the model's dimensions and members into its model cache, all in the business model, and
     * adds the dataset whose cube holds the facts.
     */
    public static void loadModel(long modelId, long busModelId, long datasetId) {
        Map<String, String[]> members = new HashMap<>();
        members.put("Entity", new String[]{"E1", "E2"});
        members.put("Account", new String[]{"A1", "A2"});
        members.put("DataType", new String[]{"Budget", "Actual"});
        members.put("Version", new String[]{"V1", "ACTUAL"});
        members.put("ChangeType", new String[]{"CurrentPeriod", "ControlChanges", "ActualChanges", "Occupation", "Execute"});
        members.put("AuditTrail", new String[]{"EntityInput", "AdjustSmall"});
        // The array is allocated empty and filled below with the 24 months FY2024.M01 to
        // FY2025.M12; index 14, for example, gives year 2024 + 14 / 12 = 2025 and month 14 % 12 +
        // 1 = 3.
        members.put("BudgetPeriod", new String[24]);
        for (int i = 0; i < 24; i++) {
            members.get("BudgetPeriod")[i] = String.format("FY%d.M%02d", 2024 + i / 12, i % 12 + 1);
        }
        ModelCacheContext model = ModelCacheContext.getOrCreate(modelId);
        // Ids are numbered from modelId * 1000 + 1, first in DIMS order and then in member order,
        // so for model 1 E1 is 1001 and A1 is 1003; the 39 members stay inside the model's own
        // block.
        long memberId = modelId * 1000;
        // The loop walks DIMS rather than the map, so the cache gets its dimensions in DIMS order,
        // and a dimension missing from the map would throw here.
        for (String dim : DIMS) {
            Dimension dimension = new Dimension(dim, false);
            for (String number : members.get(dim)) {
                dimension.addMember(new Member(++memberId, number));
            }
            model.addDimension(busModelId, dimension);
        }
        // The dataset's name must match the cube name that fact builds from the same id.
        DatasetServiceHelper.getInstance().addDataSet(new Dataset(datasetId, "Cube" + datasetId));
    }

    /**
     * Puts a fact into the dataset's cube; its members follow DIMS.
     */
    public static void fact(long modelId, long datasetId, long value, String... members) {
        Map<String, String> fact = new HashMap<>();
        // Members pair with DIMS by position; fewer members leave the trailing dimensions out of
        // the fact, and more than seven throw from DIMS.get.
        for (int i = 0; i < members.length; i++) {
            fact.put(DIMS.get(i), members[i]);
        }
        // The long is converted exactly to a BigDecimal, and the cube is addressed by its name
        // rather than by the dataset id.
        OlapManager.getInstance().save(modelId, "Cube" + datasetId, fact, BigDecimal.valueOf(value));
    }

    /**
     * Puts an adjust bill of the budget members into the database, with one detail on A1.
     */
    public static void adjustBill(long modelId, long busModelId, long fid, String status, String entity,
                                  String period, long amount) {
        // The bill header carries the status and the budget member ids; the detail row inserted
        // next reuses fid to link to it, and the tests give every bill its own fid.
        DB.execute(BgBaseConstant.epm, "INSERT INTO t_eb_adjustbill (fid, fmodel, fbizmodelid, fbillstatus, fdatatype,"
                        + " fversion, fchangetype) VALUES (?, ?, ?, ?, ?, ?, ?)", fid, modelId, busModelId, status,
                memberId(modelId, "DataType", "Budget"), memberId(modelId, "Version", "V1"),
                memberId(modelId, "ChangeType", "CurrentPeriod"));
        // The detail always books on A1; the amount is a whole number, while the tests read adjust
        // results back with two decimals, such as 40.00.
        DB.execute(BgBaseConstant.epm, "INSERT INTO t_eb_adjdetail (fid, fentity, faccount, fbudgetperiod, fadjustdata)"
                        + " VALUES (?, ?, ?, ?, ?)", fid, memberId(modelId, "Entity", entity),
                memberId(modelId, "Account", "A1"), memberId(modelId, "BudgetPeriod", period), amount);
    }

    /**
     * Resolves a member number to its id through the model's cache, so loadModel must already have
     * run for that model.
     */
    public static Long memberId(long modelId, String dim, String number) {
        return ModelCacheContext.getOrCreate(modelId).getDimension(dim).getMember(0L, number).getId();
    }
}
