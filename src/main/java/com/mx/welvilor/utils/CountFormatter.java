package com.mx.welvilor.utils;

import java.math.BigDecimal;

/**
 * Shortens a count for display, truncating to one decimal with a B, M or K suffix; for example
 * 1,234,567 becomes 1.2M and 15,999 becomes 15.9K.
 */
public class CountFormatter {

    /**
     * Formatted number
     *
     * @param count Quantity number value
     */
    public static String formatCount(long count) {
        if (count >= 1000_000_000) {
            return String.format("%sB", new BigDecimal(count)
                    .divide(new BigDecimal(1000_000_000), 1, BigDecimal.ROUND_DOWN));
        }

        if (count >= 1000_000) {
            return String.format("%sM", new BigDecimal(count)
                    .divide(new BigDecimal(1000_000), 1, BigDecimal.ROUND_DOWN));
        }

        // K applies only from 10,000 up, so 9,999 stays as plain digits; negative counts fall
        // through to 0.
        if (count >= 10_000) {
            return String.format("%sK", new BigDecimal(count)
                    .divide(new BigDecimal(1000), 1, BigDecimal.ROUND_DOWN));
        }

        if (count < 0) {
            return "0";
        }

        return String.valueOf(count);
    }
}
