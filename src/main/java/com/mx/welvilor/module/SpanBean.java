package com.mx.welvilor.module;

/**
 * A text with one highlighted key: desc is a format string that takes the key, shown in color.
 */
public class SpanBean {
    private String key;
    private String desc;
    private String color;

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    public String getColor() {
        return color;
    }
}
