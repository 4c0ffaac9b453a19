/*
 * Holds the run switches for an analysis, with these defaults: query-only mode is off, permission
 * checking is on, member filtering is off, and percentages keep four decimal places.
 */
package kd.epm.eb.analyse.impl;

import kd.epm.eb.analyse.face.IAnalyseSetParam;

/**
 *
 * @Description 分析设置参数
 * 
 */
public class AnalyseSetParam implements IAnalyseSetParam  {

    /**
     * 是否只执行查询
     */
    private boolean onlyQuery = false;
    /**
     * 是否验证权限
     */
    private boolean verifyPermission = true;
    /**
     * 是否过滤成员
     */
    private boolean filterMember = false;
    /**
     * 百分比小数点位数
     */
    private int rateScale = 4;

    @Override
    public boolean isOnlyQuery() {
        return onlyQuery;
    }

    @Override
    public void setOnlyQuery(final boolean onlyQuery) {
        this.onlyQuery = onlyQuery;
    }

    @Override
    public boolean isVerifyPermission() {
        return verifyPermission;
    }

    @Override
    public void setVerifyPermission(final boolean verifyPermission) {
        this.verifyPermission = verifyPermission;
    }

    @Override
    public boolean isFilterMember() {
        return filterMember;
    }

    @Override
    public void setFilterMember(final boolean filterMember) {
        this.filterMember = filterMember;
    }

    @Override
    public int getRateScale() {
        return rateScale;
    }

    /**
     * No range check is made: a negative or very large scale is stored as given.
     */
    @Override
    public void setRateScale(final int rateScale) {
        this.rateScale = rateScale;
    }
}
