/*
 * Pauses Glide requests while a RecyclerView settles after a fling or a programmatic scroll, and
 * resumes them when it stops; a drag leaves them as they are.
 */
package com.mx.welvilor.list;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mx.welvilor.utils.ActivityUtils;

public class GlideScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Glide is only touched while ActivityUtils reports the view's context alive, so a
                // destroyed activity is skipped.
                if (ActivityUtils.isContextAlive(recyclerView.getContext())) {
                    Glide.with(recyclerView).resumeRequests();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (ActivityUtils.isContextAlive(recyclerView.getContext())) {
                    Glide.with(recyclerView).pauseRequests();
                }
                break;
        }
        super.onScrollStateChanged(recyclerView, newState);
    }
}
