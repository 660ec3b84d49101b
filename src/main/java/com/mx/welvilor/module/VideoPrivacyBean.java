/*
 * Display item for one privacy choice. The title and subtitle are fixed at construction, and
 * isSelected stays mutable, starting false.
 */
package com.mx.welvilor.module;

public class VideoPrivacyBean {
    public String title;
    public String subtitle;
    public boolean isSelected;


    public VideoPrivacyBean(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

}
