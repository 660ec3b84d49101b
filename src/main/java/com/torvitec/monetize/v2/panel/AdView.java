/*
 * Ad2 that builds its own view inside a parent ViewGroup, optionally loading it and placing it at
 * a given index, and adds queries for closed, shown and showable state.
 */
package com.torvitec.monetize.v2.panel;

import android.view.View;
import android.view.ViewGroup;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;

public interface AdView extends Ad2 {

    View createView(ViewGroup parent, boolean load);

    View createView(ViewGroup parent, boolean load, int index);

    @Override
    void load();

    @Override
    void dismiss(Reason reason);

    @Override
    <T extends Ad2> void setListener(AdListener<T> listener);

    @Override
    void setTimeout(int timeout);

    boolean isClosed();

    @Override
    boolean isLoading();

    boolean isShown();

    @Override
    String getId();

    @Override
    String getType();

    boolean canShow();

    @Override
    boolean isLoaded();

}
