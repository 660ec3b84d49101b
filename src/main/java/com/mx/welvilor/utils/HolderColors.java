/*
 * Picks one of five placeholder color resource ids at random.
 */
package com.mx.welvilor.utils;

import com.next.innovation.takatak.lite.R;

public class HolderColors {
    private static final int[] HOLDER_COLORS = {
            R.color.purple_holder,
            R.color.blue_holder,
            R.color.green_holder,
            R.color.yellow_holder,
            R.color.pink_holder
    };

    public static int randomHolderColor(){
        // Math.random() lies in [0, 1), so the index lies in 0..4. For example, 0.73 × 5 = 3.65
        // truncates to 3, the yellow entry.
        return HOLDER_COLORS[(int) (Math.random() * HOLDER_COLORS.length)];
    }
}
