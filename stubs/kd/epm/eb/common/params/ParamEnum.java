package kd.epm.eb.common.params;

/**
 * Stand-in for the EPM library's model parameters.
 */
public enum ParamEnum {
    BG004
}
