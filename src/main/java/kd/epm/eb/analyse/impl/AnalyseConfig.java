/*
 * Builds the default column layout for an analysis: eleven columns, one per analysis type, from
 * budget through the budget month-on-month rate.
 */
package kd.epm.eb.analyse.impl;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.face.IAnalyseColumn;

/**
 *
 * @Description 一些公用设置配置
 * 
 */
public class AnalyseConfig {

    /**
     * 默认的分析列设置
     *
     * @return 默认的分析列设置
     */
    public static List<IAnalyseColumn> defaultAnalyseColumns() {
        // Each call builds a new list of new column objects, so a caller may rename or reorder its
        // copy without changing later defaults.
        final List<IAnalyseColumn> columns = new ArrayList<>();
        // Each column number equals its position in the list, running from 0 to 10.
        columns.add(new AnalyseColumn(0, AnalyseTypeEnum.BUDGET));
        columns.add(new AnalyseColumn(1, AnalyseTypeEnum.INIT_ACTUAL));
        columns.add(new AnalyseColumn(2, AnalyseTypeEnum.ACTUAL));
        columns.add(new AnalyseColumn(3, AnalyseTypeEnum.OCCUPY));
        columns.add(new AnalyseColumn(4, AnalyseTypeEnum.EXECUTE));
        columns.add(new AnalyseColumn(5, AnalyseTypeEnum.BALANCE));
        columns.add(new AnalyseColumn(6, AnalyseTypeEnum.ADJUST));
        columns.add(new AnalyseColumn(7, AnalyseTypeEnum.BUDGET_YOY_AMOUNT));
        columns.add(new AnalyseColumn(8, AnalyseTypeEnum.BUDGET_YOY_RATE));
        columns.add(new AnalyseColumn(9, AnalyseTypeEnum.BUDGET_MOM_AMOUNT));
        columns.add(new AnalyseColumn(10, AnalyseTypeEnum.BUDGET_MOM_RATE));
        return columns;
    }
}
