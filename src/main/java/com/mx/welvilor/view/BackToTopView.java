/*
 * Image view that plays a show or hide animation whenever its visibility is set, loading the
 * animation from resources on each change. Hiding animates only when the view was visible before,
 * and neither animation starts while another is still attached to the view.
 */
package com.mx.welvilor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.next.innovation.takatak.lite.R;

@SuppressLint("AppCompatCustomView")
public class BackToTopView extends ImageView {

    /**
     * Holds the most recently started animation; this class does not read it again.
     */
    private Animation animation;

    public BackToTopView(Context context) {
        super(context);
    }

    public BackToTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackToTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackToTopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void animateHide() {
        // getAnimation() is non-null while an animation is attached, so a quick hide/show toggle
        // does not restart or replace the running one.
        if (getAnimation() != null) {
            return;
        }
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.back_to_top_hide);
        startAnimation(animation);
    }

    private void animateShow() {
        if (getAnimation() != null) {
            return;
        }
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.back_to_top_show);
        startAnimation(animation);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // A hide animation starts while the view is still shown, and a show animation after the change.
        if (visibility != VISIBLE) {
            // Going from INVISIBLE to GONE, for example, plays no hide animation because the view
            // was not visible.
            if (getVisibility() == VISIBLE) {
                animateHide();
            }
            super.setVisibility(visibility);
        } else {
            super.setVisibility(visibility);
            animateShow();
        }
    }
}
