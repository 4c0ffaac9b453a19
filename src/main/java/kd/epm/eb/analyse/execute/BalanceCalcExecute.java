/*
 * Computes each row's balance as budget minus actual and writes it into the BALANCE column of the
 * shared data map. It relies on the ACTUAL executor having run, and it uses the BUDGET and ACTUAL
 * columns already stored in the same rows.
 */
package kd.epm.eb.analyse.execute;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;

import org.jetbrains.annotations.NotNull;

/**
 * 余额执行器
 *
 */
public class BalanceCalcExecute extends AbstractExecute {

    /**
     * 分析数据类型
     */
    private static final AnalyseTypeEnum ANALYSE_DATA_TYPE = AnalyseTypeEnum.BALANCE;

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return ANALYSE_DATA_TYPE;
    }


    @Override
    public AnalyseTypeEnum getRelyType() {
        return AnalyseTypeEnum.ACTUAL;
    }

    @Override
    public void dealParameter(@NotNull Map<String, Set<String>> analyseMemberMap) {
        super.dealParameter(analyseMemberMap);
    }

    @Override
    protected void $execute() {
        // No rows means neither budget nor actual data was loaded, so there is nothing to compute.
        if(getDataMap().isEmpty()) {
            return;
        }
        int budgetIndex = getAnalyseColumnIndex(AnalyseTypeEnum.BUDGET);
        int actualIndex = getAnalyseColumnIndex(AnalyseTypeEnum.ACTUAL);
        int balanceIndex = getAnalyseColumnIndex(AnalyseTypeEnum.BALANCE);

        //如果有一个为-1 则记录信息并退出
        if(budgetIndex == -1 || actualIndex == -1 || balanceIndex == -1) {
            getStats().addInfo("budgetIndex or actualIndex or balanceIndex = -1");
            return;
        }

        for(Map.Entry<AnalyseDataKey, AnalyseData> entry : getDataMap().entrySet()) {
            AnalyseData data = entry.getValue();
            Object budgetValue = data.getValues()[budgetIndex];
            Object actualValue = data.getValues()[actualIndex];

            BigDecimal balanceValue = calcBalance(budgetValue, actualValue);

            // When neither value is a number, the BALANCE column keeps whatever it held before.
            if (balanceValue != null) {
                data.setValue(balanceIndex, balanceValue);
            }
        }
    }

    /**
     * Each side counts only if it is a BigDecimal. For example, budget 100 and actual 30 give 70,
     * budget alone gives 100, actual 30 alone gives -30, and neither gives null.
     */
    protected BigDecimal calcBalance(Object budgetValue, Object actualValue) {
        BigDecimal balanceValue = null;

        boolean budgetIsNumber = budgetValue instanceof BigDecimal;
        boolean actualIsNumber = actualValue instanceof BigDecimal;

        if (budgetIsNumber && actualIsNumber) {
            BigDecimal budget = (BigDecimal)budgetValue;
            BigDecimal actual = (BigDecimal)actualValue;
            balanceValue = budget.subtract(actual);
        } else if (budgetIsNumber) {
            balanceValue = (BigDecimal)budgetValue;
        } else if (actualIsNumber) {
            balanceValue = ((BigDecimal)actualValue).negate();
        }

        return balanceValue;
    }
}
