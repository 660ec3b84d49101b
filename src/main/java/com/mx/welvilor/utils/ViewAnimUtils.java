package com.mx.welvilor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades for the no-network and retry prompts, and the follow button's shrink once followed.
 */
public class ViewAnimUtils {

    private static final long FADE_DURATION = 200;
    private static final long FOLLOW_DURATION = 300;

    private static Animator followAnimator;

    /**
     * Fades the view in; true only when it was not shown yet. A null view is ignored.
     */
    public static boolean fadeIn(View view) {
        if (view == null) {
            return false;
        }
        view.animate().setListener(null).cancel();
        if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(1f).setDuration(FADE_DURATION).start();
            return false;
        }
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null).start();
        return true;
    }

    /**
     * Fades the view out and takes it out of the layout (GONE). A null view is ignored.
     */
    public static void fadeOutAll(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    /**
     * Shrinks the follow button away and hides it.
     */
    public static void animateFollowSuccess(View view) {
        cancelAnimations();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f));
        set.setDuration(FOLLOW_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                if (followAnimator == animation) {
                    followAnimator = null;
                }
            }
        });
        followAnimator = set;
        set.start();
    }

    /**
     * Ends a running follow animation, leaving the button hidden.
     */
    public static void cancelAnimations() {
        if (followAnimator != null) {
            followAnimator.end();
            followAnimator = null;
        }
    }
}
