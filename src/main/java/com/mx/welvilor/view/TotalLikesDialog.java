/*
 * Centered, wrap-content dialog that shows a total-likes message built from two count strings,
 * with a close icon that dismisses it.
 */
package com.mx.welvilor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.next.innovation.takatak.lite.R;

public class TotalLikesDialog extends Dialog {
    private String likeCountText;
    private String secondaryCountText;

    public TotalLikesDialog(Context context, String likeCountText, String secondaryCountText) {
        super(context, R.style.CustomDialogTheme);
        this.likeCountText = likeCountText;
        this.secondaryCountText = secondaryCountText;
    }

    @Override
    public void show() {
        // Any exception from super.show is discarded, so a failed show leaves the dialog hidden
        // and reports nothing to the caller.
        try {
            super.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_like_dialog);
        // Outside touches do not close the dialog; the back key still cancels it, because
        // cancelable is left at its default.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
        }

        TextView textView = findViewById(R.id.tv_total_like);
        // total_likes is a format resource that takes the like count and then the secondary count,
        // in that order.
        String text = getContext().getString(R.string.total_likes, likeCountText, secondaryCountText);
        textView.setText(text);

        View closeButton = findViewById(R.id.close_iv);
        closeButton.setOnClickListener(v -> dismiss());
    }
}
