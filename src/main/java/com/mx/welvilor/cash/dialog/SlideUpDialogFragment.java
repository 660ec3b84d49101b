package com.mx.welvilor.cash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.next.innovation.takatak.lite.R;

/**
 * Base for dialogs pinned to the bottom edge. They animate in once the view exists and animate out
 * before closing. Subclasses supply their views through setupViews and may override the animation
 * resources.
 */
public abstract class SlideUpDialogFragment extends DialogFragment {

    private boolean animating;
    private View contentView;

    private void animateIn() {
        if (contentView != null) {
            Animation animation = AnimationUtils.loadAnimation(
                    t(),
                    getEnterAnimRes()
            );
            contentView.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * finishDismiss is called only from onAnimationEnd, so the dialog stays until the exit
     * animation completes. If contentView is null, nothing happens.
     */
    private void animateOut() {
        if (contentView != null) {
            Animation animation = AnimationUtils.loadAnimation(
                    t(),
                    getExitAnimRes()
            );

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Set at the start so repeated M0 calls during the animation do not start a
                    // second one.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    finishDismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            contentView.startAnimation(animation);
        }
    }

    /**
     * Back press, touches on the content frame and subclass calls all close through here. Nothing
     * happens while t() is null or finishing.
     */
    @Override
    public void M0() {
        if (t() != null && !t().isFinishing()) {
            if (!animating) {
                animateOut();
            }
        }
    }

    /**
     * Called once the exit animation ends; the animation is cleared from the view afterwards.
     */
    protected void finishDismiss() {
        super.M0();
        if (contentView != null) {
            contentView.clearAnimation();
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        a(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        // Custom dialog so that the back press goes through the animated close.
        return new BackPressDialog(t());
    }

    @Override
    public void a(final View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        Window window = N0().getWindow();
        if (window == null) {
            return;
        }
        // A transparent background and zero decor padding let the layout span the full width at
        // the bottom.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        contentView = window.findViewById(android.R.id.content);
        if (contentView != null) {
            // Subclasses return false from isDismissOnTouchOutside to keep clicks on the content
            // frame from closing the dialog.
            if (isDismissOnTouchOutside()) {
                contentView.setOnClickListener(v -> SlideUpDialogFragment.this.M0());
            }
        }

        // Views are set up after the window is configured, and the enter animation then runs.
        setupViews();
        animateIn();
    }

    public void showDialog(FragmentManager manager) {
        this.a(manager, this.getClass().getName());
    }

    @Override
    public void a(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.b();
        transaction.a(this, tag);
        transaction.b();
    }

    protected abstract void setupViews();

    protected boolean isDismissOnTouchOutside() {
        return true;
    }

    private class BackPressDialog extends Dialog {

        public BackPressDialog(Context context) {
            super(context, R.style.Theme_AppCompat_Dialog);
        }

        @Override
        public void onBackPressed() {
            SlideUpDialogFragment.this.M0();
        }
    }

    protected int getEnterAnimRes() {
        return R.anim.coins_dialog_in;
    }

    protected int getExitAnimRes() {
        return R.anim.coins_dialog_out;
    }

}
