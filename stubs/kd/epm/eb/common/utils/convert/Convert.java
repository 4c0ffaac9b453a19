package kd.epm.eb.common.utils.convert;

import java.math.BigDecimal;

/**
 * Stand-in for the EPM library's value conversion.
 */
public class Convert {

    /**
     * Null stays null; a number or its text becomes that BigDecimal.
     */
    public static BigDecimal toBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }
}
