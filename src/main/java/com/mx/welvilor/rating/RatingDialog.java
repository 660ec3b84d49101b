/*
 * Centered rating prompt that counts each creation and offers a Play Store link or a feedback
 * dialog. Its counts feed RatingManager, which decides when to show it again.
 */
package com.mx.welvilor.rating;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.SocialShareUtils;
import com.mx.welvilor.view.FeedbackDialog;
import com.next.innovation.takatak.lite.R;

public class RatingDialog extends Dialog {

    private FromStack fromStack;

    public RatingDialog(@NonNull Context context, FromStack fromStack) {
        super(context, R.style.CustomDialogTheme);
        this.fromStack = fromStack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        // Full width, content height and centered; a tap outside does not dismiss it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);


        }

        findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SocialShareUtils.openInPlayStore(getContext());
                // Integer.MAX_VALUE is far above the limit of 2 in scheduleShow, so after a tap on
                // rate the prompt is never scheduled again.
                RatingManager.getInstance().saveRatingCount((long) Integer.MAX_VALUE);
                dismiss();
            }
        });


        findViewById(R.id.tv_feedback).setOnClickListener(v -> {
            new FeedbackDialog(getContext()).show();
            dismiss();
        });
        WelvilorAnalyticsLogger.INSTANCE.logRateGuideShow(fromStack);
        // Reads the count from preferences and adds one. saveRatingCount also stamps the time,
        // which starts the 7-day wait. A second showing stores 2, which stops later scheduling.
        RatingManager.getInstance().saveRatingCount(SharedPrefUtils.getLong(BaseApp.getAppContext(), RatingManager.KEY_RATING_COUNT, 0) + 1);

    }

    @Override
    public void show() {
        // Any exception from super.show is dropped, so a failed show does nothing.
        try {
            super.show();
        } catch (Exception e) {
        }

    }

}
