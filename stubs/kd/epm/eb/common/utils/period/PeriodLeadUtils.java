package kd.epm.eb.common.utils.period;

/**
 * Stand-in for the EPM library's period offsets.
 */
public class PeriodLeadUtils {

    /**
     * "-12" gives an offset of twelve periods back; null for a text that is no whole number.
     */
    public static PeriodLead parse(String lead) {
        try {
            return new PeriodLead(Integer.parseInt(lead.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The period of the same type that lies the lead's periods away, or null when the number is no
     * period. FY2024.M01 with -1 gives FY2023.M12.
     */
    public static String get(String number, PeriodLead lead) {
        BgPeriodHelper.PeriodType period = BgPeriodHelper.parse(number);
        return period == null ? null : period.offset(lead.getPeriods());
    }

    /**
     * An offset counted in periods of the same type.
     */
    public static class PeriodLead {
        private final int periods;

        PeriodLead(int periods) {
            this.periods = periods;
        }

        public int getPeriods() {
            return periods;
        }
    }
}
