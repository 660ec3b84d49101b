/*
 * Declares the rendering steps of a view ad: build a view model, handle the created view, bind it
 * with a container, and release.
 */
package com.torvitec.monetize.v2.placement;

import android.view.View;

public interface ViewAdRenderer {

    AdViewModel createViewModel();

    void onViewCreated(View view);

    void bindView(View view,AdContainer adContainer);

    void release();
}
