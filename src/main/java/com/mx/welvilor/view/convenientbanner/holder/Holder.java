package com.mx.welvilor.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of a ConvenientBanner: createView builds the page's view once, UpdateUI shows a data
 * item in it. position is the one given to ConvenientBanner.setPages, index the item's index in
 * the banner's data.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, int index, T data);
}
