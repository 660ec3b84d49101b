/*
 * Gson-parsed reply to an account verification request, with status, error message and phone.
 * isSuccess is true only for a status of "success" in any letter case, and false when status is
 * null.
 */
package com.mx.welvilor.cash.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CashAccountVerifyResponse {

    @SerializedName("error_msg")
    public String errorMsg;

    // 状态
    public String status;

    public String phone;

    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }

    public static CashAccountVerifyResponse create(String content) {
        return new Gson().fromJson(content, CashAccountVerifyResponse.class);
    }
}
