/*
 * Gson-mapped error pair read from the error_type and error_msg JSON keys.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

public class UploadVerifyError {

    @SerializedName("error_type")
    public String errorType;

    @SerializedName("error_msg")
    public String errorMsg;
}
