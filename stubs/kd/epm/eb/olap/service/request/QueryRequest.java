/*
 * Plain mutable holder: each getter returns the very reference its setter stored, unvalidated;
 * unset fields stay null.
 */
package kd.epm.eb.olap.service.request;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the OLAP service's query: the dimensions to group by and the members each
 * dimension is limited to.
 */
public class QueryRequest {
    private Long modelId;
    private Long datasetId;
    private List<String> selectDims;
    private Map<String, Set<String>> memberInfo;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public List<String> getSelectDims() {
        return selectDims;
    }

    public void setSelectDims(List<String> selectDims) {
        this.selectDims = selectDims;
    }

    public Map<String, Set<String>> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(Map<String, Set<String>> memberInfo) {
        this.memberInfo = memberInfo;
    }
}
