/*
 * Serializable Gson result of a cash-out request: status, new total cash, the change applied, and
 * how much more cash is needed. isDone is true only when the status equals "Done" in any letter
 * case.
 */
package com.mx.welvilor.cash.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CashOutData implements Serializable {

    @SerializedName("status")
    public String cashOutStatus;//flag info
    @SerializedName("sum_cash")
    public int currentCash;//current cash
    @SerializedName("error_msg")
    public String errorMsg;//error info
    @SerializedName("cashchange")
    public int cashChange;//cash change

    @SerializedName("cashmoreneed")
    public int cashMoreNeed;//more cash needed

    public boolean isDone() {
        return "Done".equalsIgnoreCase(cashOutStatus)?true:false;
    }

}
