/*
 * Base for dialogs shown as a full-width sheet pinned to the bottom of the screen, with enter and
 * exit animations. onViewCreated sizes the window, finds the content frame, calls the subclass's
 * setupViews and then plays the enter animation. Each dismiss goes through the exit animation, and
 * only the end of that animation calls finishDismiss, which does the real DialogFragment
 * dismissal. The animating flag keeps the exit from being started twice.
 */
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

public abstract class SlideUpDialogFragment extends DialogFragment {

    /**
     * True while the exit animation runs; dismiss reads it.
     */
    private boolean animating;
    /**
     * The window's android.R.id.content frame, set in onViewCreated; both animations and the
     * outside-touch click listener act on it.
     */
    private View contentView;

    private void animateIn() {
        if (contentView != null) {
            Animation animation = AnimationUtils.loadAnimation(
                    getActivity(),
                    getEnterAnimRes()
            );
            contentView.setAnimation(animation);
            animation.start();
        }
    }

    private void animateOut() {
        if (contentView != null) {
            Animation animation = AnimationUtils.loadAnimation(
                    getActivity(),
                    getExitAnimRes()
            );

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Set at the start so repeated dismiss calls during the animation do not start a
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
     * happens while getActivity() is null or finishing.
     */
    @Override
    public void dismiss() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!animating) {
                animateOut();
            }
        }
    }

    /**
     * Protected so subclasses can close without the exit animation; it clears the finished
     * animation from the frame afterwards.
     */
    protected void finishDismiss() {
        super.dismiss();
        if (contentView != null) {
            contentView.clearAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 removes the dialog title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses BackPressDialog so a back press goes through the animated dismiss.
        return new BackPressDialog(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A transparent background and zero decor padding let the content reach the screen edges.
        // The layout params then make it full width, as tall as its content and pinned to the
        // bottom.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        contentView = window.findViewById(android.R.id.content);
        if (contentView != null) {
            if (isDismissOnTouchOutside()) {
                contentView.setOnClickListener(v -> SlideUpDialogFragment.this.dismiss());
            }
        }

        // setupViews runs before animateIn so the subclass's views are filled before the sheet
        // appears.
        setupViews();
        animateIn();
    }

    public void showDialog(FragmentManager manager) {
        // Uses the class name as the fragment tag.
        this.show(manager, this.getClass().getName());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be shown even after the activity has saved its
        // state, at the cost that this add can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    protected abstract void setupViews();

    /**
     * Subclasses return false to stop clicks on the content frame from closing the dialog.
     */
    protected boolean isDismissOnTouchOutside() {
        return true;
    }

    private class BackPressDialog extends Dialog {

        public BackPressDialog(Context context) {
            super(context, R.style.Theme_AppCompat_Dialog);
        }

        @Override
        public void onBackPressed() {
            SlideUpDialogFragment.this.dismiss();
        }
    }

    /**
     * Subclasses can override these to change the resources that animateIn and animateOut load.
     */
    protected int getEnterAnimRes() {
        return R.anim.coins_dialog_in;
    }

    protected int getExitAnimRes() {
        return R.anim.coins_dialog_out;
    }

}
