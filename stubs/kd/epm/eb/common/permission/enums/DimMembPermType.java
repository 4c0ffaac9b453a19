package kd.epm.eb.common.permission.enums;

/**
 * Stand-in for the EPM library's member permission types.
 */
public enum DimMembPermType {
    READ
}
