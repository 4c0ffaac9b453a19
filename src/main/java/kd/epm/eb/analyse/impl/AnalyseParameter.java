/*
 * Holds the inputs of a budget analysis: model, business template and dataset ids; analysis, row
 * and column dimension lists; member maps keyed by dimension; a member view map; the analysis
 * columns; the operator id; and a nested settings object. Setters store the reference passed in
 * without copying, so later changes to a caller's list or map show through here. verify() must run
 * after the three ids and the analysis member map are set. It rejects a missing id with a
 * KDBizException and then prunes dimensions that have no members.
 */
package kd.epm.eb.analyse.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.analyse.face.IAnalyseColumn;
import kd.epm.eb.analyse.face.IAnalyseParameter;
import kd.epm.eb.analyse.face.IAnalyseSetParam;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;

import org.jetbrains.annotations.NotNull;

/**
 *
 * @Description 预算分析参数
 * 
 */
public class AnalyseParameter implements IAnalyseParameter, Serializable {

    private static final long serialVersionUID = 8319253805827749555L;

    /**
     * 分析设置参数
     */
    private final IAnalyseSetParam analyseSetParam = new AnalyseSetParam();

    /**
     * The settings object is created with the parameter and never replaced, so callers change
     * settings through the returned instance.
     */
    @Override
    public IAnalyseSetParam getSetParam() {
        return analyseSetParam;
    }

    /**
     * 体系
     */
    private Long modelId = null;

    @Override
    public void setModelId(@NotNull final Long modelId) {
        this.modelId = modelId;
    }

    /**
     * Returns null until setModelId has run, despite the annotation; verify() catches an unset id
     * through IDUtils.isNull.
     */
    @Override
    @NotNull
    public Long getModelId() {
        return modelId;
    }

    /**
     * 业务模板
     */
    private Long busModelId = null;

    @Override
    public void setBusModelId(@NotNull final Long busModelId) {
        this.busModelId = busModelId;
    }

    @Override
    @NotNull
    public Long getBusModelId() {
        return busModelId;
    }

    /**
     * 数据集
     */
    private Long datasetId = null;

    @Override
    public void setDatasetId(@NotNull final Long datasetId) {
        this.datasetId = datasetId;
    }

    @Override
    @NotNull
    public Long getDatasetId() {
        return datasetId;
    }

    /**
     * 分析维度
     */
    private List<String> AnalyseDims = null;

    @Override
    public void setAnalyseDims(@NotNull final List<String> AnalyseDims) {
        this.AnalyseDims = AnalyseDims;
    }

    @Override
    public List<String> getAnalyseDims() {
        return AnalyseDims;
    }

    /**
     * 行维度
     */
    private List<String> rowDims = null;

    @Override
    public void setRowDims(@NotNull final List<String> rowDims) {
        this.rowDims = rowDims;
    }

    @Override
    public List<String> getRowDims() {
        return rowDims;
    }

    /**
     * 列维度
     */
    private List<String> colDims = null;

    @Override
    public void setColDims(@NotNull final List<String> colDims) {
        this.colDims = colDims;
    }

    @Override
    public List<String> getColDims() {
        return colDims;
    }

    /**
     * 分析维度成员集合, <维度:成员>
     */
    private Map<String, Set<String>> analyseMemberMap = null;

    /**
     * Maps a dimension to its selected members; verify() later removes every entry whose member
     * set is empty.
     */
    @Override
    public void setAnalyseMemberMap(@NotNull final Map<String, Set<String>> analyseMemberMap) {
        this.analyseMemberMap = analyseMemberMap;
    }

    @Override
    public Map<String, Set<String>> getAnalyseMemberMap() {
        return analyseMemberMap;
    }

    /**
     * 查询维度成员集合
     */
    private Map<String, Set<String>> queryMemberMap = null;

    @Override
    public void setQueryMemberMap(@NotNull final Map<String, Set<String>> queryMemberMap) {
        this.queryMemberMap = queryMemberMap;
    }

    @Override
    public Map<String, Set<String>> getQueryMemberMap() {
        return queryMemberMap;
    }

    /**
     * 分析维度成员视角
     */
    private final Map<String, Long> analyseMemberViewMap = new HashMap<>();

    /**
     * The view map starts empty and has no setter, so callers fill it in place through the
     * returned map.
     */
    @Override
    public Map<String, Long> getAnalyseMemberViewMap() {
        return analyseMemberViewMap;
    }

    /**
     * 分析列
     */
    private List<IAnalyseColumn> AnalyseColumns = null;

    /**
     * AnalyseConfig.defaultAnalyseColumns() builds a fresh list of the matching type for this
     * setter.
     */
    @Override
    public void setAnalyseColumns(@NotNull final List<IAnalyseColumn> AnalyseColumns) {
        this.AnalyseColumns = AnalyseColumns;
    }

    @Override
    public List<IAnalyseColumn> getAnalyseColumns() {
        return AnalyseColumns;
    }

    /**
     * 操作人id
     */
    private Long userId = null;

    @Override
    public void setUserId(@NotNull final Long userId) {
        this.userId = userId;
    }

    @Override
    public Long getUserId() {
        return userId;
    }

    @Override
    public void verify() {
        // The ids are checked in the order model, business template, dataset, so only the first
        // missing one is reported and the member map is left untouched.
        if (IDUtils.isNull(getModelId())) {
            throw new KDBizException(ResManager.loadKDString("体系参数不能为空。", "AnalyseParameter_0", "epm-eb-analysis"));
        }
        if (IDUtils.isNull(getBusModelId())) {
            throw new KDBizException(ResManager.loadKDString("业务模板参数不能为空。", "AnalyseParameter_1", "epm-eb-analysis"));
        }
        if (IDUtils.isNull(getDatasetId())) {
            throw new KDBizException(ResManager.loadKDString("数据集参数不能为空。", "AnalyseParameter_2", "epm-eb-analysis"));
        }

        // Removes in place every dimension whose member set CollectionUtils reports as empty, so
        // the caller's own map changes too. The member map must be set and must allow removal
        // through its entry set; an unset map here fails with NullPointerException.
        getAnalyseMemberMap().entrySet().removeIf(entry -> CollectionUtils.isEmpty(entry.getValue()));
    }
}
