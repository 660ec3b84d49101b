/*
 * One entry of the cash history list. Its kind comes from the id field compared with fixed type
 * codes, and its state from the status string. Every check ignores letter case and returns false
 * for a null field.
 */
package com.mx.welvilor.cash.bean;

import com.google.gson.annotations.SerializedName;

public class CashHistory {

    public String id;
    public long ts;
    public String title;
    public String desc;
    public String status;
    @SerializedName("imageurl")
    public String imageUrl;
    @SerializedName("cashchange")
    public int cashChange;

    /**
     * These codes are matched against id, so id holds the record's type code rather than a
     * per-record key.
     */
    public static final String TYPE_CASH_OUT = "2001";//cash out type
    public static final String TYPE_CASH_RETURN = "1303";//cash return type

    public boolean isCashOut() {
        return TYPE_CASH_OUT.equalsIgnoreCase(id);
    }

    public boolean isCashReturn() {
        return TYPE_CASH_RETURN.equalsIgnoreCase(id);
    }

    public boolean isSuccessStatus() {

        return "SUCCESS".equalsIgnoreCase(status);
    }

    public boolean isFailureStatus() {

        return "Failure".equalsIgnoreCase(status);
    }

    public boolean isPendingStatus() {
        return "Pending".equalsIgnoreCase(status);
    }
}
