/*
 * Holds three color strings, for the call-to-action box, its text and the title text, filled by
 * Gson from the "colors" object of an ad's detail. The strings are stored as received, with no
 * parsing or checking here.
 */
package com.torvitec.monetize.mxads.response.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Colors implements Serializable {

    @Expose
    @SerializedName("ctaBox")
    private String ctaBox;
    @Expose
    @SerializedName("ctaText")
    private String ctaText;
    @Expose
    @SerializedName("titleTextColor")
    private String titleTextColor;

    public String getCtaBox() {
        return ctaBox;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public void setCtaBox(String ctaBox) {
        this.ctaBox = ctaBox;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }
}
