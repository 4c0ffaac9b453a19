/*
 * Run settings: query-only mode, permission checking, member filtering, and the number of decimals
 * kept for growth rates.
 */
package kd.epm.eb.analyse.face;

public interface IAnalyseSetParam {

    boolean isOnlyQuery();

    void setOnlyQuery(boolean onlyQuery);

    /**
     * 是否校验权限
     */
    boolean isVerifyPermission();

    void setVerifyPermission(boolean verifyPermission);

    /**
     * 是否需要过滤成员
     */
    boolean isFilterMember();

    void setFilterMember(boolean filterMember);

    /**
     * 获取保留的小数位数
     */
    default int getRateScale(){
        return 4;
    }
    /**
     * The default setter ignores the value, so an implementation that does not override both
     * methods keeps a scale of 4.
     */
    default void setRateScale(int rateScale){
    }


}
