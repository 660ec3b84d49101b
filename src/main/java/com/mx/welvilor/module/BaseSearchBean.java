/*
 * Paging and query fields of a search response. getMostCount turns the string count into an int,
 * giving -1 when the count is empty.
 */
package com.mx.welvilor.module;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BaseSearchBean {
    public String next;
    public String query;
    public String queryId;
    @SerializedName("section_id")
    public String sectionId;
    public String mostCount; //精准搜索结果个数
    public String flowFlag;

    public int getMostCount() {
        return TextUtils.isEmpty(mostCount) ? -1 : Integer.parseInt(mostCount);
    }
}
