/*
 * Gson-mapped response holding a status string, a sug list of strings and three numbers read from
 * snake_case JSON keys through SerializedName. Fields without the annotation are matched by their
 * own names. Gson fills the fields by reflection, so the setters are only for code that builds or
 * edits an instance by hand.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpdateIdResponseBean {

    private String status;

    private ArrayList<String> sug;

    /**
     * Declared as long, so the JSON value must be numeric; a JSON true or false would not parse
     * into it.
     */
    @SerializedName("tid_can_modify")
    private long tidCanModify;

    @SerializedName("tid_update_time")
    private long tidUpdateTime;

    @SerializedName("update_interval")
    private int updateInterval;


    public String getStatus() {
        return status;
    }

    public ArrayList<String> getSug() {
        return sug;
    }

    public long getTidCanModify() {
        return tidCanModify;
    }

    public long getTidUpdateTime() {
        return tidUpdateTime;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSug(ArrayList<String> sug) {
        this.sug = sug;
    }

    public void setTidCanModify(long tidCanModify) {
        this.tidCanModify = tidCanModify;
    }

    public void setTidUpdateTime(long tidUpdateTime) {
        this.tidUpdateTime = tidUpdateTime;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }
}
