/*
 * Holds the inputs of one analysis: model, business model, dataset and user ids, the dimension
 * lists, per-dimension member sets, member view ids, the result columns and the settings object.
 * The order of the analyse dims is the order of members in a data key. Executors find a
 * dimension's position with indexOf on this list, where -1 means the dimension is absent and the
 * dependent logic is skipped.
 */
package kd.epm.eb.analyse.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/*
 *分析参数接口
 */
public interface IAnalyseParameter {


    IAnalyseSetParam getSetParam();

    Long getModelId();

    void setModelId(@NotNull Long modelId);

    Long getBusModelId();

    void setBusModelId(@NotNull Long busModelId);

    Long getDatasetId();

    void setDatasetId(@NotNull Long datasetId);

    //分析维度
    List<String> getAnalyseDims();

    void setAnalyseDims(@NotNull List<String> analyseDims);

    //行维度
    List<String> getRowDims();

    void setRowDims(@NotNull List<String> rowDims);

    //列维度(除度量)
    List<String> getColDims();

    void setColDims(@NotNull List<String> colDims);

    //分析维度对应的查询成员，包含行数和边距数
    Map<String, Set<String>> getAnalyseMemberMap();

    void setAnalyseMemberMap(@NotNull Map<String, Set<String>> analyseMemberMap);

    //分析维度对应的行成员，包含行数和边距数
    Map<String, Set<String>> getQueryMemberMap();

    void setQueryMemberMap(@NotNull Map<String, Set<String>> queryMemberMap);

    //存储分析维度的成员展示视图，如期间维度得展示视图，可能是FlexPeriod
    Map<String, Long> getAnalyseMemberViewMap();

    List<IAnalyseColumn> getAnalyseColumns();

    void setAnalyseColumns(@NotNull List<IAnalyseColumn> analyseColumns);

    //User
    Long getUserId();

    void setUserId(@NotNull Long userId);

    void verify();
}
