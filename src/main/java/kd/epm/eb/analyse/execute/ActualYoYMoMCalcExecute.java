/*
 * Computes actual year-on-year and month-on-month results by reusing the `BudgetYoYMoMCalcExecute`
 * process. It overrides only which rows qualify, the source column and the four result column
 * types. It declares ACTUAL as the type it relies on, because its source values are the ones
 * `ActualCalcExecute` writes.
 */
package kd.epm.eb.analyse.execute;

import java.util.Set;

import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.common.utils.CollectionUtils;

/**
 * 实际数据同比/环比计算器：沿用预算同比环比的计算过程，以实际数据列为数据来源。
 */
public class ActualYoYMoMCalcExecute extends BudgetYoYMoMCalcExecute {
    private final static AnalyseTypeEnum ANALYSE_DATA_TYPE = AnalyseTypeEnum.ACTUAL_YOY_AMOUNT;

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return ANALYSE_DATA_TYPE;
    }

    @Override
    public AnalyseTypeEnum getRelyType() {
        return AnalyseTypeEnum.ACTUAL;
    }

    @Override
    public Set<Integer> getSupportedTypeIndexes() {
        // One executor serves all four actual year-on-year and month-on-month column types.
        return CollectionUtils.asSet(AnalyseTypeEnum.ACTUAL_YOY_AMOUNT.getIndex(), AnalyseTypeEnum.ACTUAL_YOY_RATE.getIndex(),
                AnalyseTypeEnum.ACTUAL_MOM_AMOUNT.getIndex(), AnalyseTypeEnum.ACTUAL_MOM_RATE.getIndex());
    }

    @Override
    protected boolean checkDataType(AnalyseDataKey dataKey) {
        // ActualCalcExecute, which this relies on, has moved the actual values into the ACTUAL column
        // of the budget rows, so those rows qualify. This throws if the dim positions are unset.
        return hasBudget(dataKey);
    }

    @Override
    protected int getSourceColumnIndex() {
        // The source is the ACTUAL column's index, which is -1 when that column is not configured.
        return getAnalyseColumnIndex(AnalyseTypeEnum.ACTUAL);
    }

    @Override
    protected AnalyseTypeEnum getYoYAmountType() {
        return AnalyseTypeEnum.ACTUAL_YOY_AMOUNT;
    }

    @Override
    protected AnalyseTypeEnum getYoYRateType() {
        return AnalyseTypeEnum.ACTUAL_YOY_RATE;
    }

    @Override
    protected AnalyseTypeEnum getMoMAmountType() {
        return AnalyseTypeEnum.ACTUAL_MOM_AMOUNT;
    }

    @Override
    protected AnalyseTypeEnum getMoMRateType() {
        return AnalyseTypeEnum.ACTUAL_MOM_RATE;
    }
}
