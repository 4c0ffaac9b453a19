/*
 * Reads approved adjust bill lines for the current model and business model and writes their
 * summed amounts into the ADJUST column of the shared data map. $execute first turns the requested
 * member numbers into member-id filters. queryAdjustData then builds one SQL query over the bill
 * header joined to its detail lines, taking each dimension from a header column, a detail column
 * or a custom-dimension slot. aggregateAndUpdateDataMap maps the ids back to member numbers,
 * groups rows by analysis key and stores each sum, creating data-map rows that do not exist yet.
 * Every row's AuditTrail is set to a single configured member rather than read from the tables.
 */
package kd.epm.eb.analyse.execute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 调整数执行器，多维分析
 *
 */
public class AdjustCalcExecute extends AbstractExecute {

    /**
     * 分析数据类型
     */
    private static final AnalyseTypeEnum ANALYSE_DATA_TYPE = AnalyseTypeEnum.ADJUST;

    /**
     * 调整单维度与字段映射
     */
    private static final Map<String, String> BILL_DIM_FIELD_MAP = new LinkedHashMap<>();

    /**
     * 调整明细维度与字段映射
     */
    private static final Map<String, String> DETAIL_DIM_FIELD_MAP = new LinkedHashMap<>();

    static {
        BILL_DIM_FIELD_MAP.put("DataType", "fdatatype");
        BILL_DIM_FIELD_MAP.put("Version", "fversion");
        BILL_DIM_FIELD_MAP.put("ChangeType", "fchangetype");
        BILL_DIM_FIELD_MAP.put("Currency", "fcurrency");

        DETAIL_DIM_FIELD_MAP.put("Entity", "fentity");
        DETAIL_DIM_FIELD_MAP.put("Account", "faccount");
        DETAIL_DIM_FIELD_MAP.put("Metric", "fmetric");
        DETAIL_DIM_FIELD_MAP.put("BudgetPeriod", "fbudgetperiod");
        DETAIL_DIM_FIELD_MAP.put("InternalCompany", "finternalcompany");
    }

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return ANALYSE_DATA_TYPE;
    }

    /**
     * INIT_ACTUAL's group runs after ActualCalcExecute has added its actual-only rows, so an adjust
     * value lands on such a row, and before the year-on-year groups exclude the base-period rows.
     */
    @Override
    public AnalyseTypeEnum getRelyType() {
        return AnalyseTypeEnum.INIT_ACTUAL;
    }

    @Override
    protected void $execute() {
        // -1 means the analysis has no ADJUST column, so nothing is queried.
        int adjustIndex = getAnalyseColumnIndex(AnalyseTypeEnum.ADJUST);

        if (adjustIndex == -1) {
            getStats().addInfo("adjustIndex = -1");
            return;
        }

        // 构建 memberId 过滤条件
        Map<String, Set<Long>> memberIdFilter = buildMemberIdFilter();

        // Return when no dimension resolved to member ids, or one matches nothing, so the query
        // below never runs without member filters.
        if (memberIdFilter.isEmpty()) {
            getStats().addInfo("memberIdFilter is empty");
            return;
        }

        // 执行查询调整数据
        List<AdjustRecord> records = queryAdjustData(memberIdFilter);

        if (CollectionUtils.isEmpty(records)) {
            getStats().addInfo("no-adjust-data");
            return;
        }

        getStats().addInfo("adjust-record-count:" + records.size());

        // 聚合并更新到 dataMap
        aggregateAndUpdateDataMap(records, adjustIndex);
    }

    /**
     * 构建成员ID过滤条件
     */
    private Map<String, Set<Long>> buildMemberIdFilter() {
        Map<String, Set<Long>> memberIdFilter = new LinkedHashMap<>();
        Map<String, Set<String>> analyseMemberMap = getAnalyseParameter().getAnalyseMemberMap();

        // The view map is optional; without it, or without an entry for a dimension, member ids
        // are resolved with a null view.
        IModelCacheHelper modelCache = getModelCache();
        Map<String, Long> viewMap = getAnalyseParameter().getAnalyseMemberViewMap();

        for (Map.Entry<String, Set<String>> entry : analyseMemberMap.entrySet()) {
            String dimNumber = entry.getKey();
            Set<String> memberNumbers = entry.getValue();

            // verify has dropped the dimensions asked for without members, so an empty one is a
            // dimension the user may read none of: it matches nothing, and no adjust is read.
            // Dimensions unknown to the model cache, or with no resolvable ids, are left out of the
            // filter, not treated as matching nothing.
            if (CollectionUtils.isEmpty(memberNumbers)) {
                return new LinkedHashMap<>();
            }

            Dimension dimension = modelCache.getDimension(dimNumber);
            // A dimension the model cache does not know adds no condition, so adjust rows are not
            // narrowed on it.
            if (dimension == null) {
                continue;
            }

            Long viewId = viewMap != null ? viewMap.get(dimNumber) : null;
            List<Long> memberIds = dimension.getMemberId(viewId, memberNumbers);
            // If none of the numbers resolve to ids, the dimension is also left out of the filter
            // rather than matching nothing.
            if (CollectionUtils.isNotEmpty(memberIds)) {
                memberIdFilter.put(dimNumber, new HashSet<>(memberIds));
            }
        }

        return memberIdFilter;
    }

    /**
     * 查询调整数据
     */
    private List<AdjustRecord> queryAdjustData(Map<String, Set<Long>> memberIdFilter) {
        Long modelId = getAnalyseParameter().getModelId();
        Long busModelId = getAnalyseParameter().getBusModelId();
        List<String> analyseDims = getAnalyseParameter().getAnalyseDims();
        // 先排除AuditTrail维度，AuditTrail值使用参数配置的值：调整小计，的值; 固定值，没有指定，取 EntityInput
        List<String> adjustDims = analyseDims.stream()
                .filter(dim -> !"AuditTrail".equals(dim))
                // A dimension without a column is not selected, so it is not read and stays "None".
                .filter(dim -> getDimSelectField(dim, busModelId) != null)
                .collect(Collectors.toList());
        // 获取调整小计的值
        Long adjustAuditId = ParamQueryServiceHelper.getChildLong(modelId, ParamEnum.BG004, "adjust_small");
        // When the BG004 parameter has no adjust_small value, the AuditTrail member EntityInput
        // under view 0 is used instead.
        if (IDUtils.isNull(adjustAuditId)) {
            adjustAuditId = getModelCache().getDimension("AuditTrail").getMember(0L, "EntityInput").getId();
        }
        // Copied into a final local so the result-set lambda can capture it.
        final Long defaultAdjustMemberId = adjustAuditId;

        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT ");

        // 动态构建SELECT字段
        List<String> selectFields = buildSelectFields(analyseDims);
        sql.append(String.join(", ", selectFields));
        // The amount column goes last, after the dimension columns.
        sql.append(", detail.fadjustdata ");

        // FROM子句
        sql.append("FROM t_eb_adjustbill bill ");
        sql.append("INNER JOIN t_eb_adjdetail detail ON detail.fid = bill.fid ");

        // 基础过滤条件
        sql.append("WHERE bill.fmodel = ? ", modelId);
        sql.append("AND bill.fbizmodelid = ? ", busModelId);
        sql.append("AND bill.fbillstatus = ? ", AdjustBillStateEnum.PASS.getShortNumber());

        // memberIdFilter过滤条件
        appendMemberFilter(sql, memberIdFilter);

        List<AdjustRecord> records = new ArrayList<>();

        // The callback fills the captured records list and returns null, so the value returned by
        // DB.query is not used.
        DB.query(BgBaseConstant.epm, sql, rs -> {
            while (rs.next()) {
                // 构建动态维度映射: Dimension Number -> MemberId
                // 使用 LinkedHashMap 保持维度有序
                Map<String, Long> dimMemberIds = new LinkedHashMap<>();
                for (String dimNumber : adjustDims) {
                    String fieldAlias = getDimFieldAlias(dimNumber);
                    if (fieldAlias != null) {
                        // 从 ResultSet 读取 memberId (使用别名)
                        Long memberId = rs.getLong(fieldAlias);
                        if (rs.wasNull()) {
                            memberId = null;
                        }
                        dimMemberIds.put(dimNumber, memberId);
                    }
                }

                // AuditTrail 默认设置
                dimMemberIds.put("AuditTrail", defaultAdjustMemberId);

                // 读取金额
                BigDecimal adjustData = rs.getBigDecimal("fadjustdata");

                // 构建调整记录
                AdjustRecord record = new AdjustRecord(dimMemberIds, adjustData);
                records.add(record);
            }
            return null;
        });

        return records;
    }

    /**
     * 构建SELECT字段列表
     * 使用表别名+字段名+别名，避免字段名冲突
     * 例如: bill.fversion AS FVersion, detail.fentity AS FEntity
     * 未映射的维度不返回
     */
    private List<String> buildSelectFields(List<String> analyseDims) {
        List<String> fields = new ArrayList<>();
        Long busModelId = getAnalyseParameter().getBusModelId();

        for (String dimNumber : analyseDims) {
            String field = getDimSelectField(dimNumber, busModelId);
            if (field != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * 获取维度的SELECT字段表达式 包含表别名，例如: bill.fversion AS FVersion
     * 注意：调整单维度必须从 bill 表取，调整明细维度必须从 detail 表取
     */
    private String getDimSelectField(String dimNumber, Long busModelId) {
        // 调整单上的维度，从调整单表取字段，必须使用 bill 表别名
        if (BILL_DIM_FIELD_MAP.containsKey(dimNumber)) {
            // For example, Version gives "bill.fversion AS FVersion"; the "F" + number alias must
            // match getDimFieldAlias, or the read in queryAdjustData will not find the column.
            return "bill." + BILL_DIM_FIELD_MAP.get(dimNumber) + " AS F" + dimNumber;
        }
        // 调整明细上的维度，从调整明细表取字段，必须使用 detail 表别名
        if (DETAIL_DIM_FIELD_MAP.containsKey(dimNumber)) {
            return "detail." + DETAIL_DIM_FIELD_MAP.get(dimNumber) + " AS F" + dimNumber;
        }
        // 自定义维度（模型上的自定义维度，而非调整的自定义维度），从调整明细表取字段（调整的自定义维度在明细表中）
        String customField = getCustomDimField(dimNumber, busModelId);
        if (customField != null) {
            return "detail." + customField + " AS F" + dimNumber;
        }
        // 未映射的维度，跳过
        return null;
    }

    /**
     * 获取维度的 ResultSet 别名
     */
    private String getDimFieldAlias(String dimNumber) {
        return "F" + dimNumber;
    }

    /**
     * 获取自定义维度字段 (如 FCUSTOMDIM1) 通过自定义维度索引判断
     * @return 字段名，如 "fcustomdim1"，如果不是有效的自定义维度则返回 null
     */
    private String getCustomDimField(String dimNumber, Long busModelId) {
        IModelCacheHelper modelCache = getModelCache();
        Dimension dimension = modelCache.getDimension(dimNumber);
        if (dimension == null) {
            return null;
        }
        // 判断是否是用户自定义维度
        if (!dimension.hasUserDefinedDim()) {
            return null;
        }
        // seq counts only user-defined dimensions, in the order the business-model list returns
        // them. For example, with [Entity, CD_A, Account, CD_B], where CD_A and CD_B are
        // user-defined, CD_B gets fcustomdim2.
        int seq = 0;
        // 直接从缓存获取业务模型下的维度
        List<Dimension> dimensionList = modelCache.getDimensionListByBusModel(busModelId);
        for(Dimension dim : dimensionList) {
            // 标准维度 skip
            if (!dim.hasUserDefinedDim()) {
                continue;
            }
            seq ++;
            if (StringUtils.equals(dimNumber, dim.getNumber())) {
                // 自定义维度索引从 1 开始
                return "fcustomdim" + seq;
            }
        }
        // Reached when the dimension is user-defined but not in this business model's dimension
        // list.
        return null;
    }

    /**
     * 追加memberIdFilter过滤条件
     * 根据维度映射到对应的表和字段
     */
    private void appendMemberFilter(SqlBuilder sql, Map<String, Set<Long>> memberIdFilter) {
        Long busModelId = getAnalyseParameter().getBusModelId();

        for (Map.Entry<String, Set<Long>> entry : memberIdFilter.entrySet()) {
            String dimNumber = entry.getKey();
            Set<Long> memberIds = entry.getValue();

            if (CollectionUtils.isEmpty(memberIds)) {
                continue;
            }

            String tableAlias;
            String fieldName;

            // 调整单上的维度，从调整单表取字段
            if (BILL_DIM_FIELD_MAP.containsKey(dimNumber)) {
                tableAlias = "bill";
                fieldName = BILL_DIM_FIELD_MAP.get(dimNumber);
            }
            // 调整明细上的维度，从调整明细表取字段
            else if (DETAIL_DIM_FIELD_MAP.containsKey(dimNumber)) {
                tableAlias = "detail";
                fieldName = DETAIL_DIM_FIELD_MAP.get(dimNumber);
            }
            // 自定义维度（模型上的自定义维度），从调整明细表取字段（调整的自定义维度在明细表中）
            else {
                String customField = getCustomDimField(dimNumber, busModelId);
                if (customField == null) {
                    // An unresolvable custom dimension is skipped, so it does not narrow the
                    // query.
                    continue;
                }
                tableAlias = "detail";
                fieldName = customField;
            }

            // Each condition is joined with AND after the fixed model, business-model and status
            // conditions, so every dimension filter must match.
            sql.append("AND ");
            sql.appendIn(tableAlias + "." + fieldName, memberIds.toArray());
        }
    }

    /**
     * 聚合数据并更新到 dataMap
     */
    private void aggregateAndUpdateDataMap(List<AdjustRecord> records, int adjustIndex) {
        // 使用Map聚合相同分析维度的调整数据
        Map<AnalyseDataKey, BigDecimal> aggregated = new LinkedHashMap<>();
        List<String> analyseDims = getAnalyseParameter().getAnalyseDims();

        for (AdjustRecord record : records) {
            // 构建数据键
            String[] metas = new String[analyseDims.size()];
            for (int i = 0; i < analyseDims.size(); i++) {
                String dimNumber = analyseDims.get(i);
                Long memberId = record.getDimMemberId(dimNumber);
                metas[i] = getMemberNumber(dimNumber, memberId);
            }

            AnalyseDataKey dataKey = new AnalyseDataKey(metas);
            BigDecimal adjustValue = record.getAdjustData();
            // A NULL amount counts as zero, so its row still creates or touches a key.
            if (adjustValue == null) {
                adjustValue = BigDecimal.ZERO;
            }

            // Rows that share a key are summed. For example, lines of 100 and -30 on the same key
            // give 70.
            aggregated.merge(dataKey, adjustValue, BigDecimal::add);
        }

        // 更新到 dataMap
        int dataSize = getMaxAnalyseColumnSize();
        for (Map.Entry<AnalyseDataKey, BigDecimal> entry : aggregated.entrySet()) {
            AnalyseDataKey dataKey = entry.getKey();
            BigDecimal value = entry.getValue();

            // Existing rows, such as budget or actual rows, keep their other columns. New rows get
            // the full column width so that later executors can fill their own indexes.
            AnalyseData data = getDataMap().computeIfAbsent(dataKey, k -> new AnalyseData(k, dataSize));
            // Each key occurs once in the aggregated map, so this overwrites the ADJUST column a
            // single time per key.
            data.setValue(adjustIndex, value);
        }

        getStats().addInfo("aggregated-count:" + aggregated.size());
    }

    /**
     * 获取成员标识
     */
    private String getMemberNumber(String dimNumber, Long memberId) {
        if (memberId == null || memberId == 0L) {
            return "None";
        }
        IModelCacheHelper cache = getModelCache();
        Map<String, Long> viewMap = getAnalyseParameter().getAnalyseMemberViewMap();
        Long viewId = viewMap != null ? viewMap.get(dimNumber) : null;
        Member member = cache.getMember(dimNumber, viewId, memberId);
        if (member != null) {
            return member.getNumber();
        }
        return "None";
    }

    /**
     * 调整记录 - 使用动态维度
     */
    private static class AdjustRecord {
        private final Map<String, Long> dimMemberIds; // Dimension Number -> MemberId
        private final BigDecimal adjustData;

        public AdjustRecord(Map<String, Long> dimMemberIds, BigDecimal adjustData) {
            this.dimMemberIds = dimMemberIds;
            this.adjustData = adjustData;
        }

        public Long getDimMemberId(String dimNumber) {
            return dimMemberIds.get(dimNumber);
        }

        public BigDecimal getAdjustData() {
            return adjustData;
        }
    }
}
