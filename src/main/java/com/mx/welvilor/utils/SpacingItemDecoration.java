/*
 * A RecyclerView item decoration that first gives every item the four spacing values as insets. It
 * then swaps in the edge values on the sides that face the list's borders. Grids and plain linear
 * lists are handled separately for each orientation. Vertical grids with three or more columns get
 * their horizontal insets rebalanced so that every column ends up with the same total.
 */
package com.mx.welvilor.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacingLeft;
    private int spacingTop;
    private int spacingRight;
    private int spacingBottom;

    /**
     * Edge values replace the spacing on sides that touch the list's outer border.
     */
    private int edgeLeft;
    private int edgeTop;
    private int edgeRight;
    private int edgeBottom;

    public SpacingItemDecoration(int spacingLeft, int spacingTop, int spacingRight, int spacingBottom, int edgeLeft, int edgeTop, int edgeRight, int edgeBottom) {
        this.spacingLeft = spacingLeft;
        this.spacingTop = spacingTop;
        this.spacingRight = spacingRight;
        this.spacingBottom = spacingBottom;

        this.edgeLeft = edgeLeft;
        this.edgeTop = edgeTop;
        this.edgeRight = edgeRight;
        this.edgeBottom = edgeBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = spacingLeft;
        outRect.top = spacingTop;
        outRect.right = spacingRight;
        outRect.bottom = spacingBottom;

        // The layout manager must be a LinearLayoutManager or a subclass such as
        // GridLayoutManager, or the cast throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            int itemCount = layoutManager.getItemCount();
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // remain is the size of a partly filled last row; when it is zero, the bottom-edge
            // test picks the last full row instead. With 3 columns, 6 items give remain 0 and
            // edges for positions 3 to 5, while 7 items give remain 1 and an edge only for
            // position 6.
            int remain = itemCount % spanCount;

            final int pos = parent.getChildAdapterPosition(view);
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                int columnIndex = pos % spanCount;
                // 左边
                if (columnIndex == 0) {
                    outRect.left = edgeLeft;
                }
                // 上边
                if (pos < spanCount) {
                    outRect.top = edgeTop;
                }
                // 右边
                columnIndex = (pos + 1) % spanCount;
                if (columnIndex == 0) {
                    outRect.right = edgeRight;
                }
                // 底部
                if (remain == 0) {
                    if (pos > itemCount - spanCount - 1) outRect.bottom = edgeBottom;
                } else {
                    if (pos > itemCount - remain - 1) outRect.bottom = edgeBottom;
                }

                if (spanCount >= 3) {
                    // This is the total horizontal inset per column, so outer and inner columns
                    // lose equal width. With both edges 10, both spacings 4 and three columns, it
                    // is (20 + 8 * 2) / 3 = 12. The first column gets left 10 and right 2, the
                    // last gets left 2 and right 10, and middle ones get 6 and 6.
                    int averageSpacing = (int) (1.0f * (this.edgeLeft + edgeRight + (spacingLeft + spacingRight) * (spanCount - 1)) / spanCount);
                    columnIndex = pos % spanCount;
                    if (columnIndex == 0) { // 左边
                        outRect.right = Math.max(0, averageSpacing - outRect.left);
                    } else if ((pos + 1) % spanCount == 0) { // 右边
                        outRect.left = Math.max(0, averageSpacing - outRect.right);
                    } else { // 中间
                        outRect.left = outRect.right = (int) (averageSpacing / 2.0f);
                    }
                }
            } else {
                // grid HORIZONTAL
                // 左边
                if (pos < spanCount) {
                    // In a horizontal grid the spans are rows. The first spanCount positions form
                    // the leftmost column, and pos % spanCount picks the row. The last column uses
                    // the same remain test as the vertical bottom edge.
                    outRect.left = edgeLeft;
                }
                // 上边
                if (pos % spanCount == 0) {
                    outRect.top = edgeTop;
                }
                // 右边
                if (remain == 0) {
                    if (pos > itemCount - spanCount - 1) outRect.right = edgeRight;
                } else {
                    if (pos > itemCount - remain - 1) outRect.right = edgeRight;
                }
                // 底部
                if ((pos + 1) % spanCount == 0) {
                    outRect.bottom = edgeBottom;
                }
            }
        } else {
            final int itemCount = layoutManager.getItemCount();

            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = edgeTop;
                }

                if (parent.getChildAdapterPosition(view) == itemCount - 1) {
                    outRect.bottom = edgeBottom;
                }

                // In a vertical list every item gets the left and right edges, so the horizontal
                // spacing values are never used here.
                outRect.left = edgeLeft;
                outRect.right = edgeRight;
            } else {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = edgeLeft;
                }

                if (parent.getChildAdapterPosition(view) == itemCount - 1) {
                    outRect.right = edgeRight;
                }

                outRect.top = edgeTop;
                outRect.bottom = edgeBottom;
            }
        }
    }
}
