/*
 * Lists the analysis column types. Each has a number equal to its constant name, a multilingual
 * display name and an integer index. Indexes run from 0 to 14 in declaration order, with CUSTOM
 * set apart at 9999. AnalyseExecuteManager matches requested columns by index and orders
 * dependency groups by the rely type's index, so changing an index alters both.
 */
package kd.epm.eb.analyse.enums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum AnalyseTypeEnum {
    /**
     * Index 0: executes that rely on BUDGET without being BUDGET form the first group after the -1
     * group of executes that rely on their own type.
     */
    BUDGET("BUDGET", getBudget(), 0),
    INIT_ACTUAL("INIT_ACTUAL", getInitActual(), 1),
    ACTUAL("ACTUAL", getActual(), 2),
    BALANCE("BALANCE", getBalance(), 3),
    OCCUPY("OCCUPY", getOccupy(), 4),
    EXECUTE("EXECUTE", getExecute(), 5),
    ADJUST("ADJUST", getAdjust(), 6),
    BUDGET_YOY_AMOUNT("BUDGET_YOY_AMOUNT", getBudgetYoyAmount(), 7),
    BUDGET_YOY_RATE("BUDGET_YOY_RATE", getBudgetYoyRate(), 8),
    BUDGET_MOM_AMOUNT("BUDGET_MOM_AMOUNT", getBudgetMomAmount(), 9),
    BUDGET_MOM_RATE("BUDGET_MOM_RATE", getBudgetMomRate(), 10),
    ACTUAL_YOY_AMOUNT("ACTUAL_YOY_AMOUNT", getActualYoyAmount(), 11),
    ACTUAL_YOY_RATE("ACTUAL_YOY_RATE", getActualYoyRate(), 12),
    ACTUAL_MOM_AMOUNT("ACTUAL_MOM_AMOUNT", getActualMomAmount(), 13),
    ACTUAL_MOM_RATE("ACTUAL_MOM_RATE", getActualMomRate(), 14),

    /**
     * With index 9999, any execute relying on CUSTOM falls in the last dependency group.
     */
    CUSTOM("CUSTOM", getCustom(), 9999);


    /**
     * Each factory builds a bridge from default text, a resource key ending in the constant's
     * index, and the resource group epm-eb-analysis. Each one runs once, during enum
     * initialisation, for its own constant.
     */
    private static MultiLangEnumBridge getBudget() {
        return new MultiLangEnumBridge("预算数", "AnalysisColumnEnum_0", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getInitActual() {
        return new MultiLangEnumBridge("初始实际数", "AnalysisColumnEnum_1", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getActual() {
        return new MultiLangEnumBridge("实际数", "AnalysisColumnEnum_2", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getBalance() {
        return new MultiLangEnumBridge("余额", "AnalysisColumnEnum_3", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getOccupy() {
        return new MultiLangEnumBridge("占用数", "AnalysisColumnEnum_4", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getExecute() {
        return new MultiLangEnumBridge("执行数", "AnalysisColumnEnum_5", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getAdjust() {
        return new MultiLangEnumBridge("累计调整数", "AnalysisColumnEnum_6", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getBudgetYoyAmount() {
        return new MultiLangEnumBridge("预算数同比增长额", "AnalysisColumnEnum_7", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getBudgetYoyRate() {
        return new MultiLangEnumBridge("预算数同比增长率", "AnalysisColumnEnum_8", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getBudgetMomAmount() {
        return new MultiLangEnumBridge("预算数环比增长额", "AnalysisColumnEnum_9", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getBudgetMomRate() {
        return new MultiLangEnumBridge("预算数环比增长率", "AnalysisColumnEnum_10", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getActualYoyAmount() {
        return new MultiLangEnumBridge("实际数同比增长额", "AnalysisColumnEnum_11", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getActualYoyRate() {
        return new MultiLangEnumBridge("实际数同比增长率", "AnalysisColumnEnum_12", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getActualMomAmount() {
        return new MultiLangEnumBridge("实际数环比增长额", "AnalysisColumnEnum_13", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getActualMomRate() {
        return new MultiLangEnumBridge("实际数环比增长率", "AnalysisColumnEnum_14", "epm-eb-analysis");
    }

    private static MultiLangEnumBridge getCustom() {
        return new MultiLangEnumBridge("自定义", "AnalysisColumnEnum_9999", "epm-eb-analysis");
    }


    private final String number;
    private final MultiLangEnumBridge name;
    private final int index;

    AnalyseTypeEnum(String number, MultiLangEnumBridge name, int index) {
        this.number = number;
        this.name = name;
        this.index = index;
    }


    public String getNumber() {
        return number;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    /**
     * Distinct across constants. It is the key used to match analyse columns and to sort
     * dependency groups, where -1 holds executes relying on their own type.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Only BUDGET counts as a query type, so a query-only analysis runs just the BUDGET execute,
     * if one was selected.
     */
    public boolean isQuery() {
        return this == BUDGET;
    }

    /**
     * True for every constant, so a run that is not query-only keeps every selected execute.
     */
    public boolean isAnalyse() {
        return true;
    }
}
