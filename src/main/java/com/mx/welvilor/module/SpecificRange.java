/*
 * Stores an integer range from from to to and tests it against a start and end pair in three ways.
 * It also picks the nearer endpoint as a scroll anchor, and both ints are carried through a
 * Parcel.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecificRange implements Parcelable {

    public int from;
    public int to;

    public SpecificRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Strict at the low end and inclusive at the high end. For example, with from 2 and to 5, the
     * pair (3,5) is contained but (2,5) is not.
     */
    public boolean contains(int start, int end) {
        return from < start && to >= end;
    }

    /**
     * Matches the pair in either order, so range (2,5) equals both (2,5) and (5,2).
     */
    public boolean isEqual(int start, int end) {
        return from == start && to == end || from == end && to == start;
    }

    /**
     *
     * @param startPosition 滚动开始item position
     * @param endPosition 滚动结束item position
     * @return 滚动时经过的范围内是否包含指定范围
     */
    public boolean isWrappedBy(int startPosition, int endPosition) {
        // True when either position lies strictly inside the range, so endpoints do not count.
        // With from 2 and to 5, (3,9) gives true, while (2,5) and (0,9) give false.
        return startPosition > from && startPosition < to || endPosition > from && endPosition < to;
    }

    /**
     * 获取滚动动画锚点。规则：目标位置靠近from，返回from，否则返回to
     * @param currentPosition 当前滚动位置
     * @return 锚点
     */
    public int getAnchorPosition(int currentPosition) {
        // For example, with from 2, to 10 and position 7, toFrom is 5 and toTo is 3, and the
        // difference 2 is at least 0, so to is returned. An exact tie also picks to.
        int toFrom = currentPosition - from;
        int toTo = to - currentPosition;
        if (toFrom - toTo >= 0) {
            return to;
        } else {
            return from;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.from);
        dest.writeInt(this.to);
    }

    protected SpecificRange(Parcel in) {
        this.from = in.readInt();
        this.to = in.readInt();
    }

    public static final Creator<SpecificRange> CREATOR = new Creator<SpecificRange>() {
        @Override
        public SpecificRange createFromParcel(Parcel source) {
            return new SpecificRange(source);
        }

        @Override
        public SpecificRange[] newArray(int size) {
            return new SpecificRange[size];
        }
    };
}
