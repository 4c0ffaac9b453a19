/*
 * Provides the shared base for analysis executors. It holds the context and model cache passed in
 * through setters, and `execute` wraps the subclass's `$execute` between begin and end stats
 * entries. Any exception is logged and rethrown, and the stats are logged either way. The helpers
 * read the analysis columns from the context's parameter, so `setContext` must be called before
 * `execute`. A subclass must assign `dtIndex`, `verIndex` and `ctIndex` before calling `hasActual`
 * or `hasBudget`, or those calls throw.
 */
package kd.epm.eb.analyse.execute;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.analyse.constant.AnalyseConstant;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.face.IAnalyseColumn;
import kd.epm.eb.analyse.face.IAnalyseContext;
import kd.epm.eb.analyse.face.IAnalyseExecute;
import kd.epm.eb.analyse.face.IAnalyseParameter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.LogStats;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractExecute implements IAnalyseExecute {
    public static final Log log = LogFactory.getLog(AbstractExecute.class);
    /*start: 公共属性*/
    private IAnalyseContext context = null;

    @Override
    public void setContext(@NotNull IAnalyseContext context) {
        this.context = context;
    }

    @Override
    @NotNull
    public IAnalyseContext getContext() {
        return context;
    }

    @Override
    public IAnalyseParameter getAnalyseParameter() {
        return getContext().getParameter();
    }

    protected Map<AnalyseDataKey, AnalyseData> getDataMap() {
        return getContext().getAnalyseData();
    }

    protected Set<AnalyseDataKey> getExcludeDataSet() {
        return getContext().getExcludeAnalyseData();
    }

    private IModelCacheHelper modelCache = null;

    @Override
    public void setModelCache(@NotNull IModelCacheHelper modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public IModelCacheHelper getModelCache() {
        return modelCache;
    }
    /*end: 公共属性*/

    /**
     * 预处理定制化构建辅助数据
     *
     * @param analyseMemberMap 预分析成员维度
     */
    @Override
    public void dealParameter(@NotNull Map<String, Set<String>> analyseMemberMap) {
        // do nothing
    }

    /**
     * 执行分析
     */
    @Override
    public void execute() {
        // The type number is read once, before the try, so the begin entry, end entry and error
        // log all carry the same label.
        String analyseTypeNumber = getAnalyseType().getNumber();
        getStats().addInfo("begin-" + analyseTypeNumber);
        try {
            $execute();
        } catch (Exception ex) {
            log.error(analyseTypeNumber + "-exception", ex);
            // Rethrowing keeps the failure visible to the caller, while the finally block still
            // records the end entry and logs the stats.
            throw ex;
        } finally {
            getStats().addInfo("end-" + analyseTypeNumber);
            log.info(getStats().toString());
        }
    }

    /**
     * 实现具体的分析过程
     */
    protected abstract void $execute();

    // region 公共方法
    private LogStats stats = null;

    protected LogStats getStats() {
        // Created lazily, one per executor instance, and each analysis has instances of its own.
        if (stats == null) {
            stats = new LogStats("budget-analyse-log : ");
        }
        return stats;
    }

    /**
     * Returns the highest `getAnalyseCol` plus one, so a data row of that width can hold every
     * column. For example, columns at 0, 2 and 5 give 6, and with no columns the result stays 1.
     */
    protected int getMaxAnalyseColumnSize() {
        int maxColIndex = 1;
        Optional<IAnalyseColumn> maxCol = getAnalyseParameter().getAnalyseColumns().stream()
                .max(Comparator.comparingInt(IAnalyseColumn::getAnalyseCol));
        if (maxCol.isPresent()) {
            maxColIndex = maxCol.get().getAnalyseCol() + 1;
        }
        return maxColIndex;
    }

    /**
     * Returns the `getAnalyseCol` of the first column of the given type, or -1 when there is none;
     * callers read -1 as "column not configured".
     */
    protected int getAnalyseColumnIndex(AnalyseTypeEnum analyseType) {
        int analyseColIndex = -1;
        Optional<IAnalyseColumn> analyseColumn = getAnalyseParameter().getAnalyseColumns().stream()
                .filter(c -> c.getAnalyseType() == analyseType)
                .findFirst();
        if (analyseColumn.isPresent()) {
            analyseColIndex = analyseColumn.get().getAnalyseCol();
        }
        return analyseColIndex;
    }
    // endregion

    // region 数据方案维度部分
    protected volatile int dtIndex = -1;
    /**
     * These positions, with `dtIndex` above, index into `AnalyseDataKey.getMetas()` and stay -1
     * until a subclass assigns them.
     */
    protected volatile int verIndex = -1;
    protected volatile int ctIndex = -1;
    protected volatile int periodIndex = -1;

    /**
     * 判断是否使用实际数据的数据方案（即是否有实际数据）
     *
     * @param dataKey 哈希表主键
     * @return true-使用实际数据的数据方案false-不使用实际数据的数据方案
     */
    protected boolean hasActual(@NotNull AnalyseDataKey dataKey) {
        // A key counts as actual only when its DataType, Version and ChangeType members are all in
        // the `ACTUAL_*` sets; one member outside its set makes it budget.
        if (dtIndex != -1 && verIndex != -1 && ctIndex != -1) {
            return AnalyseConstant.ACTUAL_DT.contains(dataKey.getMetas()[dtIndex])
                    && AnalyseConstant.ACTUAL_VERSION.contains(dataKey.getMetas()[verIndex])
                    && AnalyseConstant.ACTUAL_CT.contains(dataKey.getMetas()[ctIndex]);

        }
        // Reached whenever any of the three positions is still -1.
        throw new KDBizException(ResManager.loadKDString("数据列索引未初始化。",
                "AbstractExecute_0", "epm-eb-analysis"));
    }

    /**
     * 判断是否使用预算数据的数据方案（即是否有预算数据）
     *
     * @param dataKey 哈希表主键
     * @return true-使用预算数据的数据方案false-不使用预算数据的数据方案
     */
    protected boolean hasBudget(@NotNull AnalyseDataKey dataKey) {
        // As the exact complement of `hasActual`, this throws in the same unset-position case.
        return !hasActual(dataKey);
    }
    // endregion
}
