/*
 * Immutable width and height pair compared by value.
 */
package com.torvitec.monetize.v2.resolution;

public class Resolution {

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Subclasses also compare equal when their dimensions match, since instanceof is used.
        if (!(o instanceof Resolution)) return false;

        Resolution that = (Resolution) o;

        return width == that.width
                && height == that.height;

    }

    /**
     * Combines both fields; 640x360 hashes to 31*640+360 = 20200.
     */
    @Override
    public int hashCode() {
        int result = width;
        result = 31 * result + height;
        return result;
    }
}
