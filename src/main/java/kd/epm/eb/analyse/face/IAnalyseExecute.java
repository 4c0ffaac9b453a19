/*
 * Contract for one analysis calculator. A caller gives it a context and a model cache, then lets
 * dealParameter widen the per-dimension member sets used for querying, and after that calls
 * execute to fill its result columns in the context's data. getRelyType names the analysis type it
 * depends on.
 */
package kd.epm.eb.analyse.face;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;

import org.jetbrains.annotations.NotNull;

/*
 *分析执行器
 */
public interface IAnalyseExecute {

    //分析类型
    AnalyseTypeEnum getAnalyseType();

    //获取所依赖的计算列
    default AnalyseTypeEnum getRelyType() {
        return AnalyseTypeEnum.BUDGET;
    }

    //设置环境参数
    void setContext(@NotNull IAnalyseContext context);
    //返回环境参数
    IAnalyseContext getContext();

    //获取分析参数
    IAnalyseParameter getAnalyseParameter();

    //外部传入的缓存
    void setModelCache(@NotNull IModelCacheHelper modelCache);

    //外部传入的缓存
    IModelCacheHelper getModelCache();

    //处理执行器入参
    void dealParameter(@NotNull Map<String, Set<String>> analyseMemberMap);

    /**
     * 返回执行器支持处理的 AnalyseTypeEnum 索引集合。
     * 默认返回当前执行器 analyseType 的索引，子类可覆盖以支持多列。
     */
    default Set<Integer> getSupportedTypeIndexes() {
        // Executors that fill several result columns override this to list every column's index.
        return Collections.singleton(getAnalyseType().getIndex());
    }

    //执行分析
    void execute();

}
