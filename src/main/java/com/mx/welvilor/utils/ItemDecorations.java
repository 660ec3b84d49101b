/*
 * Builds SpacingItemDecoration instances with fixed dp spacing for grid, list and card
 * RecyclerView layouts, converting each dp value to pixels through ScreenUtils2.
 */
package com.mx.welvilor.utils;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorations {

    public static RecyclerView.ItemDecoration createGridDecoration(Context mContext) {
        int top =ScreenUtils2.dpToPx(4f);
        int bottom =top;
        int margin =ScreenUtils2.dpToPx(8f);
        return new SpacingItemDecoration(
                0, top, 0, bottom,
                margin, margin, margin, margin
        );
    }

    public static RecyclerView.ItemDecoration createListDecoration(Context mContext) {
        int vertical =ScreenUtils2.dpToPx(16f);
        // The shifts halve twice: if dpToPx(16f) returns 48, horizontal is 24 and ver and hor are
        // 12.
        int horizontal = vertical>>1;
        int ver = horizontal>>1;
        int hor = ver;
        return new SpacingItemDecoration(
                ver, horizontal, hor, horizontal,
                vertical, vertical, vertical, 0
        );
    }

    public static RecyclerView.ItemDecoration createCardDecoration() {
        // Only two sizes are used, b from 1dp and t from 2dp; t fills the fifth and seventh
        // arguments.
        int b = ScreenUtils2.dpToPx(1f);
        int t = ScreenUtils2.dpToPx(2f);
        return new SpacingItemDecoration(b, b, b, b, t, b, t, b);
    }

}
