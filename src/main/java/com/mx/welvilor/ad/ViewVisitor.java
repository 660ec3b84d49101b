/*
 * Callback run on each view that SkipAdFragment.visitChildren walks, to save, restore or collect
 * visibility state.
 */
package com.mx.welvilor.ad;

import android.view.View;

public interface ViewVisitor {
    void visit(View view);
}
