package com.torvitec.monetize.v2.placement;

import android.view.View;

/**
 * A view drawn over an ad that viewability measurement must not count as hiding it, with its
 * purpose (an OM SDK purpose name) and a reason text.
 */
public class FriendlyObstruction {
    private final View view;
    private final String purpose;
    private final String detailedReason;

    public FriendlyObstruction(View view, String purpose, String detailedReason) {
        this.view = view;
        this.purpose = purpose;
        this.detailedReason = detailedReason;
    }

    public View getView() {
        return view;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getDetailedReason() {
        return detailedReason;
    }
}
