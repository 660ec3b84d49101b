package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: moves the indicator to a selected page with an animation, for pages that are switched
 * without a ViewPager's scroll events.
 */
public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;
    private ValueAnimator animator;
    private int lastSelectedIndex;
    private long duration = 150;
    private Interpolator interpolator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    /**
     * Always animates. The library's helper also takes a smooth flag and can drive several
     * attached indicators, but this one drives only the indicator passed to its constructor.
     */
    public void handlePageSelected(final int selectedIndex) {
        if (lastSelectedIndex == selectedIndex) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        final int from = lastSelectedIndex;
        lastSelectedIndex = selectedIndex;
        magicIndicator.onPageSelected(selectedIndex);
        magicIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
        animator = ValueAnimator.ofFloat(from, selectedIndex);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            int position = (int) Math.floor(value);
            magicIndicator.onPageScrolled(position, value - position, 0);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                magicIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                animator = null;
            }
        });
        animator.start();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
