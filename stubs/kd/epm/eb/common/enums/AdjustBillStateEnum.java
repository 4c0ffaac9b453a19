package kd.epm.eb.common.enums;

/**
 * Stand-in for the EPM library's adjust bill states: the short number is the bill's fbillstatus.
 */
public enum AdjustBillStateEnum {
    PASS("C");

    private final String shortNumber;

    AdjustBillStateEnum(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getShortNumber() {
        return shortNumber;
    }
}
