/*
 * Defines string codes for analysis errors. Five PARAM_ codes cover a null parameter and a null or
 * unknown model of either kind, and two codes cover empty permission or data members.
 */
package kd.epm.eb.analyse.constant;

public final class AnalyseExceptionCode {
    public static final String PARAM_NULL = "ANY010001";
    public static final String PARAM_MODEL_NULL = "ANY010002";
    public static final String PARAM_MODEL_NOT_EXIST = "ANY010003";
    public static final String PARAM_BUS_MODEL_NULL = "ANY010004";
    public static final String PARAM_BUS_MODEL_NOT_EXIST = "ANY010005";

    public static final String PERMISSION_MEMBER_NULL = "PERM_MEMBER_NULL";

    public static final String DATA_MEMBER_NULL = "DATA_MEMBER_NULL";

}
