/*
 * Represents one analysis column. It holds a fixed column number and analysis type, plus an
 * optional display name that callers may override. When no name is set, the name comes from the
 * type's localized label.
 */
package kd.epm.eb.analyse.impl;

import java.io.Serializable;

import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.face.IAnalyseColumn;

/**
 *
 * @Description 分析列, 默认实现
 * 
 */
public class AnalyseColumn implements IAnalyseColumn, Serializable {

    private static final long serialVersionUID = 8168013654541122147L;

    /**
     * 分析列号
     */
    private final int analyseCol;

    public AnalyseColumn(int analyseCol, AnalyseTypeEnum analyseType) {
        this.analyseCol = analyseCol;
        this.analyseType = analyseType;
    }

    @Override
    public int getAnalyseCol() {
        return analyseCol;
    }

    /**
     * 分析列名称, 未设置时从类型枚举获取
     */
    private String analyseColName = null;

    /**
     * 分析类型
     */
    private final AnalyseTypeEnum analyseType;

    @Override
    public String getAnalyseColName() {
        // A null name, including one passed back through the setter, falls back to the type's
        // label, so setting null restores the default.
        return analyseColName != null ? analyseColName : analyseType.getName().loadKDString();
    }

    @Override
    public void setAnalyseColName(final String analyseColName) {
        this.analyseColName = analyseColName;
    }

    @Override
    public AnalyseTypeEnum getAnalyseType() {
        return analyseType;
    }
}
