/*
 * Loads budget figures from the OLAP cube into the shared data map for multidimensional analysis.
 * $execute stops early on an empty member map. filterPermission then narrows the requested member
 * sets in place to what the user may read, and filterMember stores the member map used for the
 * query. Depending on the onlyQuery setting, the rows are then read either as plain values or into
 * a full-width row whose BUDGET column is filled. Other executors, such as balance, read that
 * column from the same data map later.
 */
package kd.epm.eb.analyse.execute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.analyse.constant.AnalyseExceptionCode;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.olap.service.OlapManager;
import kd.epm.eb.olap.service.request.QueryRequest;

import org.jetbrains.annotations.NotNull;

/**
 * 预算数查询执行器，多维分析
 *
 */
public class AnalyseQueryExecute extends AbstractExecute {

    /**
     * 分析数据类型
     */
    private static final AnalyseTypeEnum ANALYSE_DATA_TYPE = AnalyseTypeEnum.BUDGET;

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return ANALYSE_DATA_TYPE;
    }

    @Override
    protected void $execute() {
        Map<String, Set<String>> analyseMemberMap = getAnalyseParameter().getAnalyseMemberMap();

        // With nothing requested there is nothing to query, and no exception code is recorded.
        if(analyseMemberMap == null || analyseMemberMap.isEmpty()) {
            getStats().addInfo("empty-member-map.");
            return;
        }

        boolean hasPermissionMember = filterPermission(analyseMemberMap);
        //如果有权限成员为空则记录无权限异常
        if (!hasPermissionMember) {
            getStats().addInfo("no-permission-member.");
            getContext().getExceptionCodes().add(AnalyseExceptionCode.PERMISSION_MEMBER_NULL);
            return;
        }

        // 主体数据过滤
        boolean isNotEmptyMember = filterMember(analyseMemberMap);

        //数据成员不为空
        if(isNotEmptyMember) {
            //是否只查询数据；是则只从olap取数据，不进行数据分析
            if(! getAnalyseParameter().getSetParam().isOnlyQuery()) {
                analyse();
            } else {
                onlyQuery();
            }

        } else {
            getStats().addInfo("no-data-member.");
            getContext().getExceptionCodes().add(AnalyseExceptionCode.DATA_MEMBER_NULL);
        }
    }

    //判断用户对多维分析维度成员是否有查看权限
    /**
     * 过滤成员权限
     *
     * @param analyseMemberMap 成员号
     * @return 是否有权限
     */
    protected boolean filterPermission(@NotNull Map<String, Set<String>> analyseMemberMap) {
        boolean hasPermissionMember = true;
        // Runs only when permission checks are enabled; otherwise every requested member is kept
        // and the method returns true.
        if(getAnalyseParameter().getSetParam().isVerifyPermission()) {
            Long userId = getAnalyseParameter().getUserId();
            Long modelId = getAnalyseParameter().getModelId();
            Long busModelId = getAnalyseParameter().getBusModelId();
            Map<String, Long> viewMap = getAnalyseParameter().getAnalyseMemberViewMap();

            for (Map.Entry<String, Set<String>> entry : analyseMemberMap.entrySet()) {
                Long viewId = viewMap != null ? viewMap.get(entry.getKey()) : null;
                // A null result means no restriction for that dimension, and the requested set is
                // left as it is.
                Set<String> permission = getPermMemberNumbers(userId, entry.getKey(), modelId, busModelId, viewId);
                //permission 为空集合代表无权限
                if(permission != null) {
                    if(!permission.isEmpty()) {
                        // Narrows the parameter's own member set in place. If none of the
                        // requested members are readable, the set becomes empty but the flag stays
                        // true.
                        entry.getValue().retainAll(permission);
                    } else {
                        // The loop stops at the first dimension with no readable members, so later
                        // dimensions are not checked or narrowed.
                        entry.getValue().clear();
                        hasPermissionMember = false;
                        break;
                    }
                }
            }
        }
        return hasPermissionMember;
    }

    /**
     * 获取维度成员权限
     *
     * @param userId          用户id
     * @param dimensionNumber 维度编码
     * @param modelId         模型id
     * @param busModelId      业务模型
     * @param viewId          视图id
     * @return 权限成员编码集合
     */
    protected Set<String> getPermMemberNumbers(Long userId, String dimensionNumber, Long modelId, Long busModelId, Long viewId) {
        // Asks for READ permission; the meaning of the trailing true flag is defined by
        // DimMembPermHelper.
        return DimMembPermHelper.getPermMembNumbers(userId, dimensionNumber, modelId, busModelId, viewId, DimMembPermType.READ, true);
    }

    /**
     * 过滤数据成员
     *
     * @param analyseMemberMap 成员号
     * @return 是否有数据
     */
    protected boolean filterMember(@NotNull Map<String, Set<String>> analyseMemberMap) {
        boolean isNotEmptyMember = true;
        //如果设置了过滤数据对象
        if (getAnalyseParameter().getSetParam().isFilterMember()) {
            getStats().add("begin-filter-members.");
            IModelCacheHelper modelCache = getModelCache();
            Model model = modelCache.getModelobj();
            Dataset dataset = DatasetServiceHelper.getInstance().getDataSet(getAnalyseParameter().getDatasetId());
            //获取立方体名称
            String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
            Map<String, Set<String>> _queryMemberMap = new HashMap<>();

            for (Map.Entry<String, Set<String>> entry : analyseMemberMap.entrySet()) {
                List<String> reqMemberList = CollectionUtils.asList(entry.getKey());
                // The whole analyseMemberMap is passed as the constraint, so a dimension's
                // distinct members are those that exist together with the other dimensions'
                // requested members.
                List<String[]> members = BgmdShrekDao.getInstance().distinctIncludeDynamic(model, cubeNumber, reqMemberList, analyseMemberMap);
                //数据成员不为空
                if (CollectionUtils.isNotEmpty(members)) {
                    //添加数据成员
                    _queryMemberMap.put(entry.getKey(), members.stream().map(member -> member[0]).collect(Collectors.toSet()));
                } else {
                    getStats().addInfo("empty-dim-member:" + entry.getKey());
                    // The loop continues after an empty dimension, so the stats list every empty
                    // dimension before the method reports false.
                    isNotEmptyMember = false;
                }
            }
            //设置供olap查询的成员Map
            getContext().getParameter().setQueryMemberMap(_queryMemberMap);
            getStats().add("end-filter-members.");
        } else {
            //如果不过滤数据对象，直接深复制
            getContext().getParameter().setQueryMemberMap((Map<String, Set<String>>) ObjectSerialUtil.deepCopy(analyseMemberMap));
        }

        return isNotEmptyMember;
    }

    /**
     * 获取Olap查询
     *
     * @param analyseMemberMap 维度成员
     * @return 查询请求
     */
    protected QueryRequest getQueryRequest(@NotNull Map<String, Set<String>> analyseMemberMap) {
        QueryRequest request = new QueryRequest();
        request.setModelId(getAnalyseParameter().getModelId());
        request.setDatasetId(getAnalyseParameter().getDatasetId());
        request.setSelectDims(getAnalyseParameter().getAnalyseDims());
        request.setMemberInfo(analyseMemberMap);
        return request;
    }


    /**
     * 只查询数据，不进行数据分析
     */
    protected void onlyQuery() {
        ObjectCache objectCache = getContext().getAnalyseUtils().getObjectCache();

        // try-with-resources closes the reader even if building a key or value fails.
        try (BgmdOlapReader reader = OlapManager.getInstance().queryReader(getQueryRequest(getAnalyseParameter().getQueryMemberMap()))) {
            while (reader.hasNext()) {
                Object[] values = reader.next();
                AnalyseDataKey dataKey = AnalyseDataKey.of(values, objectCache);
                // Rows made here have no analysis columns, only the measure value; a repeated key
                // replaces the earlier row.
                AnalyseData data = new AnalyseData(dataKey);
                data.setValue(objectCache.valueOf(convertValue(values[0])));
                getDataMap().put(dataKey, data);
            }
        }
    }

    /**
     * 分析数据
     */
    protected void analyse() {
        ObjectCache objectCache = getContext().getAnalyseUtils().getObjectCache();
        // Rows are sized to the widest column layout so that later executors can write their own
        // columns into the same rows.
        int dataSize = getMaxAnalyseColumnSize();
        //源数据下标
        int budgetIndex = getAnalyseColumnIndex(AnalyseTypeEnum.BUDGET);
        // Without a BUDGET column nothing is read, so later executors find an empty data map.
        if (budgetIndex == -1) { //如果没有源数据，则直接退出
            getStats().addInfo("budgetIndex = -1");
            return;
        }
        try (BgmdOlapReader reader = OlapManager.getInstance().queryReader(getQueryRequest(getAnalyseParameter().getQueryMemberMap()))) {
            while (reader.hasNext()) {
                Object[] values = reader.next();
                AnalyseDataKey dataKey = AnalyseDataKey.of(values, objectCache);
                AnalyseData data = new AnalyseData(dataKey, dataSize);
                //第0个是度量的值
                //初始设置源数据
                Object value = objectCache.valueOf(convertValue(values[0]));
                data.setValue(value);
                // The measure is stored both as the row's value and in the BUDGET column that
                // BalanceCalcExecute later reads.
                data.setValue(budgetIndex, value);
                getDataMap().put(dataKey, data);
            }
        }
    }

    /**
     * Keeps null and text as they are and converts any other value with Convert.toBigDecimal. A
     * text value therefore never counts as a number in BalanceCalcExecute's instanceof BigDecimal
     * checks.
     */
    protected Object convertValue(Object value) {
        if (value == null) return null;
        if (value instanceof String) return value;
        return Convert.toBigDecimal(value);
    }

}
