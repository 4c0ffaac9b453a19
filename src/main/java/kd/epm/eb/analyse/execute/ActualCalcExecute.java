/*
 * Moves actual figures onto the matching non-actual rows and seeds budget rows from them. When the
 * query is not query-only, `dealParameter` adds the actual members to the member sets, so actual
 * rows get fetched. `$execute` first runs `beforeExecute`, which sets the dim positions and the
 * four column indexes and flags that all later steps read; it must therefore run first. Step one
 * removes every actual row from the shared data map into a private map, and those rows are never
 * put back. Step two copies actual values into the remaining rows, and step three adds a budget
 * row for each budget member combination that is not already present.
 */
package kd.epm.eb.analyse.execute;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.analyse.constant.AnalyseConstant;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.common.utils.CollectionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 计算实际数据/调整数据/预占数据/执行数据分析计算器，即实际数据来源于控制数据，调整数据来源于实际的调整数据，预占数据与执行数据直接带出。
 */
public class ActualCalcExecute extends AbstractExecute {
    private final static AnalyseTypeEnum ANALYSE_DATA_TYPE = AnalyseTypeEnum.ACTUAL;

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return ANALYSE_DATA_TYPE;
    }

    @Override
    public Set<Integer> getSupportedTypeIndexes() {
        // One executor fills all four column types, so it is registered for each of their indexes.
        return CollectionUtils.asSet(AnalyseTypeEnum.INIT_ACTUAL.getIndex(), AnalyseTypeEnum.ACTUAL.getIndex(),
                AnalyseTypeEnum.OCCUPY.getIndex(), AnalyseTypeEnum.EXECUTE.getIndex());
    }

    @Override
    public void dealParameter(@NotNull Map<String, Set<String>> analyseMemberMap) {
        super.dealParameter(analyseMemberMap);
        // Only sets that already hold members are extended; a missing or empty set is left
        // untouched, and the caller's map is changed in place.
        if (!getContext().getParameter().getSetParam().isOnlyQuery()) {
            // 确保存在实际数据类型成员
            Set<String> dataTypes = analyseMemberMap.get("DataType");
            if (CollectionUtils.isNotEmpty(dataTypes)) {
                dataTypes.add("Actual");
            }

            // 确保存在实际版本成员
            Set<String> versions = analyseMemberMap.get("Version");
            if (CollectionUtils.isNotEmpty(versions)) {
                versions.add("ACTUAL");
            }

            // 确保存在预算方案维度成员为调整数/控制数
            Set<String> changeTypes = analyseMemberMap.get("ChangeType");
            if (CollectionUtils.isNotEmpty(changeTypes)) {
                changeTypes.add("ControlChanges");
                // Each extra change type is requested only when its column is configured, so the
                // query fetches no unused actual rows.
                if (getAnalyseParameter().getAnalyseColumns().stream().anyMatch(c -> c.getAnalyseType() == AnalyseTypeEnum.INIT_ACTUAL)) {
                    changeTypes.add("ActualChanges");
                }
                if (getAnalyseParameter().getAnalyseColumns().stream().anyMatch(c -> c.getAnalyseType() == AnalyseTypeEnum.OCCUPY)) {
                    changeTypes.add("Occupation");
                }
                if (getAnalyseParameter().getAnalyseColumns().stream().anyMatch(c -> c.getAnalyseType() == AnalyseTypeEnum.EXECUTE)) {
                    changeTypes.add("Execute");
                }
            }
        }
    }

    /**
     * Assigned by beforeExecute on each run, with -1 when the column is absent. Each has* flag is
     * cleared there and set again when its index is found.
     */
    private volatile int actualIndex = -1;
    private volatile int initActualIndex = -1;
    private volatile int occupationIndex = -1;
    private volatile int executeIndex = -1;
    private volatile boolean hasActual = false;
    private volatile boolean hasInitActual = false;
    private volatile boolean hasOccupation = false;
    private volatile boolean hasExecute = false;

    @Override
    protected void $execute() {
        // Returning here skips `beforeExecute`, so the index fields keep whatever the previous run
        // set.
        if (getDataMap().isEmpty()) {
            return;
        }
        // 执行前置处理
        if (!beforeExecute()) {
            // Stops when a required dim is missing or none of the four columns is configured.
            return;
        }

        /*start: 第一步，遍历获取实际数据*/
        Map<AnalyseDataKey, AnalyseData> actualDataMap = Maps.newLinkedHashMap();
        // An explicit iterator lets rows be removed during the loop without a
        // `ConcurrentModificationException`.
        Iterator<Map.Entry<AnalyseDataKey, AnalyseData>> iterator = getDataMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<AnalyseDataKey, AnalyseData> entry = iterator.next();
            AnalyseDataKey dataKey = entry.getKey();
            AnalyseData data = entry.getValue();
            // 若存在实际数据
            if (hasActual(dataKey)) {
                // The test above is the inherited `hasActual(dataKey)` on the key's members, not
                // the `hasActual` field, which tells whether the ACTUAL column exists.
                actualDataMap.put(dataKey, data);
                // 从当前查询数据Map中移除，放入实际数据中Map中
                iterator.remove();
            }
        }
        // 未携带实际数据直接退出
        if (actualDataMap.isEmpty()) {
            // Without actual rows, the remaining rows keep their values and no budget rows are
            // created.
            return;
        }
        // 记录实际数据条数
        getStats().addInfo("actual data size: " + actualDataMap.size());
        /*end: 第一步，遍历获取实际数据*/

        /*start: 第二步，遍历设置实际数据的调整结果*/
        for (Map.Entry<AnalyseDataKey, AnalyseData> entry : getDataMap().entrySet()) {
            AnalyseDataKey dataKey = entry.getKey();
            AnalyseData data = entry.getValue();
            // After step one the map holds only non-actual rows, so only those receive actual
            // values.
            setActualValue(dataKey, data, actualDataMap);
        }
        /*end: 第二步，遍历设置实际数据的调整结果*/

        /*start: 第三步，设置预算数据的默认实际数据*/
        Map<AnalyseDataKey, AnalyseData> budgetDataMap = Maps.newLinkedHashMap();
        Map<String, Set<String>> analyseMemberMap = getAnalyseParameter().getAnalyseMemberMap();
        // Budget members are the requested members minus the actual ones; for example, DataType
        // {Budget, Actual} gives {Budget}.
        Set<String> budgetDataTypes = getBudgetMembers(analyseMemberMap.get("DataType"), AnalyseConstant.ACTUAL_DT);
        Set<String> budgetVersions = getBudgetMembers(analyseMemberMap.get("Version"), AnalyseConstant.ACTUAL_VERSION);
        Set<String> budgetChangeTypes = getBudgetMembers(analyseMemberMap.get("ChangeType"), AnalyseConstant.ACTUAL_CT);
        // 不存在预算数据情况下直接退出
        if (budgetDataTypes.isEmpty() || budgetVersions.isEmpty() || budgetChangeTypes.isEmpty()) {
            // If any of the three dims has no budget member, no budget key can be built.
            return;
        }

        // 轮询设置预算数据的实际结果
        Map<String, Integer> analyseColumnMap = new HashMap<>(8);
        // 获取最大列数
        int maxColSize = getMaxAnalyseColumnSize();
        // 轮询实际数据，预置预算数据实际列值
        for (Map.Entry<AnalyseDataKey, AnalyseData> actualEntry : actualDataMap.entrySet()) {
            AnalyseDataKey actualKey = actualEntry.getKey();
            AnalyseData actualValue = actualEntry.getValue();
            // Actual rows without a value seed nothing.
            if (actualValue.getValue() == null) {
                continue;
            }
            // The target column follows the actual row's ChangeType; for example, ControlChanges
            // maps to `actualIndex` when that column exists, and unrelated change types map to -1.
            int targetColIndex = getActualColumnIndex(actualKey.getMetas()[ctIndex], analyseColumnMap);
            // 若无同名列值存在则跳过
            if (targetColIndex == -1) {
                continue;
            }

            // 设置预算数据实际值
            for (String bgDt : budgetDataTypes) {
                for (String bgVer : budgetVersions) {
                    for (String bgCt : budgetChangeTypes) {
                        // A fresh array per combination means no two budget keys are built from
                        // the same array.
                        String[] newMetas = cloneMeta(actualKey);
                        newMetas[dtIndex] = bgDt;
                        newMetas[verIndex] = bgVer;
                        newMetas[ctIndex] = bgCt;
                        AnalyseDataKey budgetKey = new AnalyseDataKey(newMetas);
                        // 已存在则跳过
                        if (getDataMap().containsKey(budgetKey)) {
                            // Rows that came from the query are never overwritten; only missing
                            // combinations are created.
                            continue;
                        }
                        // Actual rows that differ only in ChangeType map to the same budget key,
                        // because ChangeType is replaced by `bgCt`. `computeIfAbsent` merges them
                        // into one row, and each fills its own column; for example, ControlChanges
                        // and Execute rows fill `actualIndex` and `executeIndex` of the same row.
                        AnalyseData budgetData = budgetDataMap.computeIfAbsent(budgetKey, k -> new AnalyseData(k, maxColSize));
                        budgetData.setValue(targetColIndex, actualValue.getValue());
                    }
                }
            }
        }
        if (!budgetDataMap.isEmpty()) {
            getStats().addInfo("budget data size: " + budgetDataMap.size());
            // New rows are added only after the loop, so the `containsKey` checks inside it see
            // only the queried rows.
            getDataMap().putAll(budgetDataMap);
        }

        /*end: 第三步，设置预算数据的默认实际数据*/
    }

    /**
     * Clears the four flags, stores the dim positions in the base fields, and returns true only
     * when all three dims exist and at least one of the four columns is configured.
     */
    protected boolean beforeExecute() {
        hasActual = hasInitActual = hasOccupation = hasExecute = false;
        dtIndex = getAnalyseParameter().getAnalyseDims().indexOf("DataType");
        verIndex = getAnalyseParameter().getAnalyseDims().indexOf("Version");
        ctIndex = getAnalyseParameter().getAnalyseDims().indexOf("ChangeType");

        // 切实需要的维度不存在，则直接退出
        if (dtIndex < 0 || verIndex < 0 || ctIndex < 0) {
            getStats().addInfo("missing required dim index: dt="
                    + dtIndex + ", ver=" + verIndex + ", ct=" + ctIndex);
            // Returns with every flag false, so a later `setActualValue` call would fill nothing.
            return false;
        }

        // 实际-实际数据列未设置
        actualIndex = getAnalyseColumnIndex(AnalyseTypeEnum.ACTUAL);
        if (actualIndex == -1) {
            getStats().addInfo("actualIndex = -1");
        } else {
            hasActual = true;
        }

        // 实际-调整数据列未设置
        initActualIndex = getAnalyseColumnIndex(AnalyseTypeEnum.INIT_ACTUAL);
        if (initActualIndex == -1) {
            getStats().addInfo("initActualIndex = -1");
        } else {
            hasInitActual = true;
        }

        // 实际-预占数据列未设置
        occupationIndex = getAnalyseColumnIndex(AnalyseTypeEnum.OCCUPY);
        if (occupationIndex == -1) {
            getStats().addInfo("occupationIndex = -1");
        } else {
            hasOccupation = true;
        }

        // 实际-执行数据列未设置
        executeIndex = getAnalyseColumnIndex(AnalyseTypeEnum.EXECUTE);
        if (executeIndex == -1) {
            getStats().addInfo("executeIndex = -1");
        } else {
            hasExecute = true;
        }
        return hasActual || hasInitActual || hasOccupation || hasExecute;
    }

    /**
     * Copies the members so that callers can overwrite positions without touching the array
     * returned by `getMetas`.
     */
    protected String[] cloneMeta(@NotNull AnalyseDataKey dataKey) {
        String[] metas = new String[dataKey.getMetas().length];
        System.arraycopy(dataKey.getMetas(), 0, metas, 0, dataKey.getMetas().length);
        return metas;
    }

    /**
     * This and the next three helpers write their change type into the passed array in place, so
     * `setActualValue` reuses one array across four lookups, each overwriting `ctIndex`.
     */
    protected AnalyseDataKey getActualDataKey(@NotNull String[] metas, int ctIndex) {
        metas[ctIndex] = "ControlChanges";
        return new AnalyseDataKey(metas);
    }

    protected AnalyseDataKey getInitActualDataKey(@NotNull String[] metas, int ctIndex) {
        metas[ctIndex] = "ActualChanges";
        return new AnalyseDataKey(metas);
    }

    protected AnalyseDataKey getOccupationDataKey(@NotNull String[] metas, int ctIndex) {
        metas[ctIndex] = "Occupation";
        return new AnalyseDataKey(metas);
    }

    protected AnalyseDataKey getExecuteDataKey(@NotNull String[] metas, int ctIndex) {
        metas[ctIndex] = "Execute";
        return new AnalyseDataKey(metas);
    }

    /**
     * Looks up actual rows that share every member except DataType=Actual, Version=ACTUAL and
     * ChangeType. For example, a row (Budget, V1, X, E) reads (Actual, ACTUAL, ControlChanges, E)
     * into the ACTUAL column. A failed lookup leaves that column unchanged.
     */
    protected void setActualValue(AnalyseDataKey dataKey, AnalyseData data, Map<AnalyseDataKey, AnalyseData> actualDataMap) {
        String[] cloneMeta = cloneMeta(dataKey);
        cloneMeta[dtIndex] = "Actual";
        cloneMeta[verIndex] = "ACTUAL";
        // 若存在实际列
        if (hasActual) {
            AnalyseData actualData = actualDataMap.get(getActualDataKey(cloneMeta, ctIndex));
            if (actualData != null) {
                data.setValue(actualIndex, actualData.getValue());
            }
        }
        // 若存在调整数列
        if (hasInitActual) {
            AnalyseData actualData = actualDataMap.get(getInitActualDataKey(cloneMeta, ctIndex));
            if (actualData != null) {
                data.setValue(initActualIndex, actualData.getValue());
            }
        }
        // 若存在预占列
        if (hasOccupation) {
            AnalyseData actualData = actualDataMap.get(getOccupationDataKey(cloneMeta, ctIndex));
            if (actualData != null) {
                data.setValue(occupationIndex, actualData.getValue());
            }
        }
        // 若存在执行列
        if (hasExecute) {
            AnalyseData actualData = actualDataMap.get(getExecuteDataKey(cloneMeta, ctIndex));
            if (actualData != null) {
                data.setValue(executeIndex, actualData.getValue());
            }
        }
    }

    /**
     * A null or empty requested set yields an empty result, which makes step three exit.
     */
    private Set<String> getBudgetMembers(Set<String> allMembers, Set<String> actualMembers) {
        if (CollectionUtils.isEmpty(allMembers)) {
            return Collections.emptySet();
        }
        Set<String> budgetMembers = new HashSet<>(allMembers);
        budgetMembers.removeAll(actualMembers);
        return budgetMembers;
    }

    /**
     * Results are cached per `$execute` run in `analyseColumnMap`, including -1 for change types
     * with no column.
     */
    private int getActualColumnIndex(String changeType, Map<String, Integer> analyseColumnMap) {
        return analyseColumnMap.computeIfAbsent(changeType, ct -> {
            if ("ControlChanges".equals(ct)) {
                return hasActual ? actualIndex : -1;
            }
            if ("ActualChanges".equals(ct)) {
                return hasInitActual ? initActualIndex : -1;
            }
            if ("Occupation".equals(ct)) {
                return hasOccupation ? occupationIndex : -1;
            }
            if ("Execute".equals(ct)) {
                return hasExecute ? executeIndex : -1;
            }
            return -1;
        });
    }
}
