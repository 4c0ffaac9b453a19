/*
 * Computes year-on-year and period-on-period growth for a value column, writing the difference and
 * the growth rate into up to four result columns of each row. dealParameter runs first: it adds
 * each requested period's comparison periods to the BudgetPeriod member set so the query also
 * loads the base rows, and it records the periods that were added. $execute then walks the data
 * map. It marks rows of those recorded periods for exclusion, and for every other accepted row it
 * looks up the row with the same key but the comparison period. Subclasses can reuse the loop for
 * another column by overriding the source-column and type getters.
 */
package kd.epm.eb.analyse.execute;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.analyse.constant.AnalyseConstant;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.period.BgPeriodHelper;
import kd.epm.eb.common.utils.period.PeriodLeadUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 同比/环比 - 在 Budget 基础上扩展为 AMOUNT+RATE 两列。
 */
public class BudgetYoYMoMCalcExecute extends AbstractExecute {

    /**
     * Reported as this executor's own type, although getSupportedTypeIndexes lists all four
     * columns it fills.
     */
    private static final AnalyseTypeEnum ANALYSE_DATA_TYPE = AnalyseTypeEnum.BUDGET_YOY_AMOUNT;

    /** 本次执行扩展的期间（由 dealParameter 记录） */
    private Set<String> expandedPeriods = Collections.emptySet();

    /**
     * Replaces the reference instead of adding to it, because the initial value from
     * Collections.emptySet() is immutable.
     */
    protected void setExpandedPeriods(Set<String> periods) {
        this.expandedPeriods = periods;
    }

    protected Set<String> getExpandedPeriods() {
        return expandedPeriods;
    }

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return ANALYSE_DATA_TYPE;
    }

    /**
     * ACTUAL's group runs after ActualCalcExecute and AdjustCalcExecute have added their rows, so
     * every base-period row is there to be excluded.
     */
    @Override
    public AnalyseTypeEnum getRelyType() {
        return AnalyseTypeEnum.ACTUAL;
    }

    @Override
    public Set<Integer> getSupportedTypeIndexes() {
        // The YoY and MoM amount and rate columns. Any subset of them may be configured, and each
        // one missing is skipped.
        return CollectionUtils.asSet(
                AnalyseTypeEnum.BUDGET_YOY_AMOUNT.getIndex(),
                AnalyseTypeEnum.BUDGET_YOY_RATE.getIndex(),
                AnalyseTypeEnum.BUDGET_MOM_AMOUNT.getIndex(),
                AnalyseTypeEnum.BUDGET_MOM_RATE.getIndex()
        );
    }

    /**
     * 参数预处理：只修改 memberMap，不修改 analyseDims：
     * - 在 BudgetPeriod 期间成员集合中追加 YoY / MoM 期间。
     */
    @Override
    public void dealParameter(@NotNull Map<String, Set<String>> analyseMemberMap) {
        super.dealParameter(analyseMemberMap);

        // This set is extended in place at the end, so it must be mutable, and the caller sees the
        // added periods through the same map.
        Set<String> periodMembers = analyseMemberMap.get("BudgetPeriod");
        // Any earlier periods are cleared first. With no period members nothing is added.
        setExpandedPeriods(Collections.emptySet());
        if (CollectionUtils.isEmpty(periodMembers)) {
            return;
        }

        int yoyAmountIndex = getAnalyseColumnIndex(getYoYAmountType());
        int yoyRateIndex = getAnalyseColumnIndex(getYoYRateType());
        // An index of -1 means the column is not configured, so a kind of comparison is expanded
        // only when at least one of its two columns exists.
        boolean hasYoy = yoyAmountIndex != -1 || yoyRateIndex != -1;

        int momAmountIndex = getAnalyseColumnIndex(getMoMAmountType());
        int momRateIndex = getAnalyseColumnIndex(getMoMRateType());
        boolean hasMom = momAmountIndex != -1 || momRateIndex != -1;

        // 收集需要新增到查询成员集的期间
        Set<String> additionalPeriods = new LinkedHashSet<>();
        // For a month period, YoY adds the period 12 leads back and MoM adds the one a single lead
        // back. The LinkedHashSet keeps a period that serves several rows only once.
        for (String periodNumber : periodMembers) {
            if (hasYoy) {
                String yoyPeriod = calcYoYPeriod(periodNumber);
                if (yoyPeriod != null) {
                    additionalPeriods.add(yoyPeriod);
                }
            }
            if (hasMom) {
                String momPeriod = calcMoMPeriod(periodNumber);
                if (momPeriod != null) {
                    additionalPeriods.add(momPeriod);
                }
            }
        }

        // 外扩期间仅用于查数参与计算，不应展示在结果中；
        // execute() 中命中这些期间的键会加入排除集。这里仅记录，不加入 analyseDims。
        additionalPeriods.removeAll(periodMembers);
        // Periods the user already asked for were removed just above. Such a period stays visible
        // even when it is also another period's base, and only the purely added ones are recorded
        // for exclusion.
        setExpandedPeriods(additionalPeriods);

        // 只把需要参与计算的期间加入 memberMap（用于查询范围扩展）
        periodMembers.addAll(additionalPeriods);
    }

    @Override
    protected void $execute() {
        // An empty data map leaves every column and the exclusion set untouched.
        if (getDataMap().isEmpty()) {
            return;
        }

        // 维度可能不包含 DataType / Version / ChangeType，缺失时跳过对应校验逻辑。
        dtIndex = getAnalyseParameter().getAnalyseDims().indexOf("DataType");
        verIndex = getAnalyseParameter().getAnalyseDims().indexOf("Version");
        ctIndex = getAnalyseParameter().getAnalyseDims().indexOf("ChangeType");
        // The data type check needs all three dimensions. If any is missing, every row is taken as
        // a source row.
        boolean hasDataTypeDims = dtIndex != -1 && verIndex != -1 && ctIndex != -1;

        periodIndex = getAnalyseParameter().getAnalyseDims().indexOf("BudgetPeriod");
        // Without a period dimension no comparison key can be built.
        if (periodIndex == -1) {
            getStats().addInfo("periodIndex = -1, skip YoYMoM");
            return;
        }

        int valueIndex = getSourceColumnIndex();
        int yoyAmountIndex = getAnalyseColumnIndex(getYoYAmountType());
        int yoyRateIndex = getAnalyseColumnIndex(getYoYRateType());
        int momAmountIndex = getAnalyseColumnIndex(getMoMAmountType());
        int momRateIndex = getAnalyseColumnIndex(getMoMRateType());

        if (valueIndex == -1) {
            getStats().addInfo("valueIndex = -1, skip YoYMoM");
            return;
        }

        boolean hasYoy = yoyAmountIndex != -1 || yoyRateIndex != -1;
        boolean hasMom = momAmountIndex != -1 || momRateIndex != -1;
        // dealParameter adds no periods in this case either, so no rows need excluding.
        if (!hasYoy && !hasMom) {
            getStats().addInfo("no YoYMoM column, skip");
            return;
        }

        // 从环境参数获取小数位数
        int rateScale = getAnalyseParameter().getSetParam().getRateScale();
        // Shared by YoY and MoM through key prefixes and kept only for this call.
        // HashMap.computeIfAbsent stores no null result, so a period without a comparison period
        // is worked out again each time it occurs.
        Map<String, String> periodCache = new HashMap<>();
        // Sized to the number of analysis dims. A key with more metas than that makes the
        // arraycopy below throw IndexOutOfBoundsException.
        String[] lookupBuffer = new String[getAnalyseParameter().getAnalyseDims().size()];

        // Lookups inside the loop only call get on the map, so iterating while reading is allowed.
        for (Map.Entry<AnalyseDataKey, AnalyseData> entry : getDataMap().entrySet()) {
            AnalyseDataKey dataKey = entry.getKey();
            AnalyseData data = entry.getValue();
            String[] metas = dataKey.getMetas();

            // A key too short to hold a period cannot be compared.
            if (metas.length <= periodIndex) {
                continue;
            }

            // 有维度时校验数据类型；无维度时直接参与计算
            if (hasDataTypeDims && !checkDataType(dataKey)) {
                continue;
            }

            String currentPeriod = metas[periodIndex];
            // 外扩期间仅用于取基数，不应出现在结果列表，直接加入排除集
            if (getExpandedPeriods().contains(currentPeriod)) {
                // The row is only marked for exclusion and stays in the data map, so later rows
                // still find it as their base.
                getExcludeDataSet().add(dataKey);
                continue;
            }
            // A null values array or a too-short one gives null, and the row is skipped.
            Object currentValue = data.getValues() != null && valueIndex < data.getValues().length ? data.getValues()[valueIndex] : null;
            // Any value that is not a BigDecimal, null included, gets no growth columns.
            if (!(currentValue instanceof BigDecimal)) {
                continue;
            }

            BigDecimal current = (BigDecimal) currentValue;
            // 使用缓冲数组复用，避免重复分配
            System.arraycopy(metas, 0, lookupBuffer, 0, metas.length);

            // Each lookup writes its own period into the buffer's period slot before building the
            // key. Because of that, the YoY and MoM lookups do not disturb each other.
            if (hasYoy) {
                String yoyPeriod = calcYoYPeriodCached(currentPeriod, periodCache);
                if (yoyPeriod != null) {
                    BigDecimal yoyBase = lookupValueByBuffer(lookupBuffer, periodIndex, yoyPeriod, valueIndex);
                    // A missing base leaves both YoY columns unwritten.
                    calcAndSet(data, current, yoyBase, yoyAmountIndex, yoyRateIndex, rateScale);
                }
            }

            if (hasMom) {
                String momPeriod = calcMoMPeriodCached(currentPeriod, periodCache);
                if (momPeriod != null) {
                    BigDecimal momBase = lookupValueByBuffer(lookupBuffer, periodIndex, momPeriod, valueIndex);
                    calcAndSet(data, current, momBase, momAmountIndex, momRateIndex, rateScale);
                }
            }
        }
    }

    protected boolean checkDataType(AnalyseDataKey dataKey) {
        // Subclasses override this to filter for their own data type. Here only rows that
        // hasBudget accepts are used.
        return hasBudget(dataKey);
    }

    /**
     * The column whose values are compared. The amount and rate columns are found through the four
     * type getters below.
     */
    protected int getSourceColumnIndex() {
        return getAnalyseColumnIndex(AnalyseTypeEnum.BUDGET);
    }

    protected AnalyseTypeEnum getYoYAmountType() {
        return AnalyseTypeEnum.BUDGET_YOY_AMOUNT;
    }

    protected AnalyseTypeEnum getYoYRateType() {
        return AnalyseTypeEnum.BUDGET_YOY_RATE;
    }

    protected AnalyseTypeEnum getMoMAmountType() {
        return AnalyseTypeEnum.BUDGET_MOM_AMOUNT;
    }

    protected AnalyseTypeEnum getMoMRateType() {
        return AnalyseTypeEnum.BUDGET_MOM_RATE;
    }

    /**
     * 计算同比期间：按期间类型取上一年同周期的偏移。
     */
    protected String calcYoYPeriod(String periodNumber) {
        // An unparsable period number gets no YoY period.
        BgPeriodHelper.PeriodType periodType = BgPeriodHelper.parse(periodNumber);
        if (periodType == null) {
            return null;
        }
        // The offset counts leads of the same period type, so for a month -12 means the same month
        // one year back.
        int yoyOffset = getYoYOffset(periodType.getType());
        if (yoyOffset == 0) {
            return null;
        }
        // PeriodLeadUtils.parse takes text, so an offset such as -4 is passed as "-4".
        PeriodLeadUtils.PeriodLead lead = PeriodLeadUtils.parse(String.valueOf(yoyOffset));
        if (lead == null) {
            return null;
        }
        return PeriodLeadUtils.get(periodNumber, lead);
    }

    /**
     * 计算环比期间：统一上一周期。
     */
    protected String calcMoMPeriod(String periodNumber) {
        // Parsed again on every call. The cached wrapper keeps this to once per distinct period
        // within one $execute call.
        PeriodLeadUtils.PeriodLead lead = PeriodLeadUtils.parse("-1");
        if (lead == null) {
            return null;
        }
        return PeriodLeadUtils.get(periodNumber, lead);
    }

    /**
     * 同比偏移量（按期间类型获取上一年同周期）。
     */
    protected int getYoYOffset(int periodTypeInt) {
        // A quarter gives -4, four quarters back, which is the same quarter last year. An unknown
        // type gives 0, and calcYoYPeriod then returns null.
        switch (periodTypeInt) {
            case 1: // 年
                return -1;
            case 2: // 半年
                return -2;
            case 3: // 季
                return -4;
            case 4: // 月
                return -12;
            default:
                return 0;
        }
    }

    /**
     * 带缓存的同比期间计算，避免重复解析与计算。
     * @param periodNumber 当前期间
     * @param cache 本轮取数缓存
     * @return 同比比较期间（缓存命中时直接返回）
     */
    protected String calcYoYPeriodCached(String periodNumber, Map<String, String> cache) {
        // The prefix keeps the YoY and MoM results for the same period apart in the shared cache.
        String cacheKey = "YOY_" + periodNumber;
        return cache.computeIfAbsent(cacheKey, k -> calcYoYPeriod(periodNumber));
    }

    /**
     * 带缓存的环比期间计算，避免重复解析与计算。
     * @param periodNumber 当前期间
     * @param cache 本轮取数缓存
     * @return 环比比较期间（缓存命中时直接返回）
     */
    protected String calcMoMPeriodCached(String periodNumber, Map<String, String> cache) {
        String cacheKey = "MOM_" + periodNumber;
        return cache.computeIfAbsent(cacheKey, k -> calcMoMPeriod(periodNumber));
    }

    /**
     * 使用可复用的查找缓冲区查询比较值，避免每次创建 metas 副本。
     * @param lookupBuffer 查找缓冲区（会被修改）
     * @param periodIndex 期间维度索引
     * @param targetPeriod 目标期间
     * @param valueIndex 值列索引
     * @return 比较值（无数据时返回 null）
     */
    protected BigDecimal lookupValueByBuffer(String[] lookupBuffer, int periodIndex, String targetPeriod, int valueIndex) {
        if (lookupBuffer == null || lookupBuffer.length <= periodIndex) {
            return null;
        }
        lookupBuffer[periodIndex] = targetPeriod;
        // The key equals the current row's key except for the period, so it is found only if the
        // base rows were queried, which the period expansion in dealParameter provides.
        AnalyseDataKey targetKey = new AnalyseDataKey(lookupBuffer);
        AnalyseData targetData = getDataMap().get(targetKey);
        if (targetData == null || targetData.getValues() == null) {
            return null;
        }
        if (valueIndex >= targetData.getValues().length) {
            return null;
        }
        Object val = targetData.getValues()[valueIndex];
        // A base that is not a BigDecimal counts as no data.
        return val instanceof BigDecimal ? (BigDecimal) val : null;
    }

    /**
     * 计算并设置增长额/增长率。
     * @param data 当前数据行
     * @param current 当前值
     * @param base 基准值
     * @param amountIndex 增长额列索引
     * @param rateIndex 增长率列索引
     * @param rateScale 增长率小数位
     */
    protected void calcAndSet(AnalyseData data, BigDecimal current, BigDecimal base, int amountIndex, int rateIndex, int rateScale) {
        // Without a base, neither column is written and any earlier value stays.
        if (base == null) {
            return;
        }
        // Current 120 and base 100 give an amount of 20. Current 50 and base -100 give an amount
        // of 150.
        BigDecimal amount = current.subtract(base);
        if (amountIndex != -1) {
            data.setValue(amountIndex, amount);
        }
        if (rateIndex != -1) {
            // compareTo is used instead of equals because equals also compares scale and would
            // treat 0.00 as non-zero.
            if (base.compareTo(BigDecimal.ZERO) == 0) {
                data.setValue(rateIndex, AnalyseConstant.DIVISION_BY_ZERO);
            } else {
                // 增长率按配置小数位保留（默认 4 位）
                BigDecimal rate = amount.divide(base, rateScale, RoundingMode.HALF_UP);
                // With scale 4, an amount of 20 on a base of 100 gives 0.2000, and 150 on -100
                // gives -1.5000.
                data.setValue(rateIndex, rate);
            }
        }
    }

}
