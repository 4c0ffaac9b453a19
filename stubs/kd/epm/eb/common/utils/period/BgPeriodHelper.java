package kd.epm.eb.common.utils.period;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the EPM library's period helpers. Period numbers are FY2024 (a year), FY2024.H1 (a
 * half-year), FY2024.Q1 (a quarter) and FY2024.M01 (a month).
 */
public class BgPeriodHelper {
    private static final Pattern PERIOD_NUMBER = Pattern.compile("FY(\\d{4})(?:\\.([HQM])(\\d{1,2}))?");

    /**
     * Null for a number that is no period.
     */
    public static PeriodType parse(String number) {
        Matcher matcher = number == null ? null : PERIOD_NUMBER.matcher(number);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        int type = matcher.group(2) == null ? 1 : "HQM".indexOf(matcher.group(2)) + 2;
        int index = matcher.group(3) == null ? 1 : Integer.parseInt(matcher.group(3));
        PeriodType period = new PeriodType(type, Integer.parseInt(matcher.group(1)), index);
        return index >= 1 && index <= period.perYear() ? period : null;
    }

    /**
     * A period: its type, 1 year, 2 half-year, 3 quarter or 4 month, its year and its place in the year
     * from 1.
     */
    public static class PeriodType {
        private static final int[] PER_YEAR = {1, 2, 4, 12};

        private final int type;
        private final int year;
        private final int index;

        PeriodType(int type, int year, int index) {
            this.type = type;
            this.year = year;
            this.index = index;
        }

        public int getType() {
            return type;
        }

        int perYear() {
            return PER_YEAR[type - 1];
        }

        /**
         * The number of the period of this type that lies this many periods away.
         */
        String offset(int periods) {
            int ordinal = year * perYear() + index - 1 + periods;
            int toYear = Math.floorDiv(ordinal, perYear());
            int toIndex = Math.floorMod(ordinal, perYear()) + 1;
            switch (type) {
                case 2:
                    return "FY" + toYear + ".H" + toIndex;
                case 3:
                    return "FY" + toYear + ".Q" + toIndex;
                case 4:
                    return String.format("FY%d.M%02d", toYear, toIndex);
                default:
                    return "FY" + toYear;
            }
        }
    }
}
