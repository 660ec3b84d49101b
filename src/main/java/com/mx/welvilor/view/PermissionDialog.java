/*
 * Permission prompt configured through its Builder, which writes straight into the dialog's fields
 * and returns that same instance from build. show runs super.show first, which triggers onCreate
 * to set the base layout and find the container and buttons. Only then does it call bindContent,
 * which needs those views. bindContent inflates the optional body into the container, fills the
 * texts, listeners and cancel flags, and sizes the window.
 */
package com.mx.welvilor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.welvilor.module.SpanBean;
import com.mx.welvilor.utils.ScreenUtils2;

import com.next.innovation.takatak.lite.R;
public class PermissionDialog extends Dialog {

    private int layoutResId;
    private Context context;
    private String title, message, allowText, refuseText;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelable = true;

    private FrameLayout contentContainer;
    /**
     * Body view inflated from layoutResId; later shows find it non-null and do not inflate it
     * again.
     */
    private View customView;

    private TextView allowButton, refuseButton;
    private DialogInterface.OnClickListener allowListener, refuseListener;
    private SpanBean spanBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog);

        contentContainer = findViewById(R.id.content_view);
        allowButton = findViewById(R.id.allow_tv);
        refuseButton = findViewById(R.id.refuse_tv);
    }

    private void bindContent(PermissionDialog dialog) {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        if (customView != null) {
            // 如果设置了自定义 View，则直接添加到 contentContainer 中
            if (customView.getParent() == null) {
                contentContainer.addView(customView, params);
            }
        } else if (layoutResId > 0){
            // 如果设置了自定义布局，则添加到 contentContainer 中
            customView = LayoutInflater.from(context).inflate(layoutResId, contentContainer, false);
            contentContainer.addView(customView, params);
        }

        // Title and message are written only when non-empty, and only into views with the expected
        // ids inside the body; a body without those ids is left as is.
        if (!TextUtils.isEmpty(title) && customView != null) {
            TextView titleView = customView.findViewById(R.id.title_tv);
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        if (!TextUtils.isEmpty(message) && customView != null) {
            TextView msgView = customView.findViewById(R.id.content_tv);
            if (msgView != null) {
                msgView.setText(message);
            }
        }

        // The span text replaces any message, because it targets the same content_tv and is set
        // afterwards.
        if (spanBean != null && customView != null) {
            TextView contentView = customView.findViewById(R.id.content_tv);
            if (contentView != null) {
                String key = spanBean.getKey();
                // desc is a format string whose placeholder receives key. For example, desc "Read
                // %s now" with key "Terms" gives "Read Terms now", start 5 and end 10.
                String fullText = String.format(spanBean.getDesc(), key);
                SpannableString spannableString = new SpannableString(fullText);

                // desc must produce text that contains key; otherwise indexOf returns -1 and
                // setSpan receives a range it rejects.
                int start = fullText.indexOf(key);
                int end = start + key.length();
                spannableString.setSpan(new ClickableSpan() {
                    // Clicking does nothing; the span is used only to draw the key bold, colored
                    // and without an underline.
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setFakeBoldText(true);
                        // getColor must return a string that Color.parseColor accepts, or drawing
                        // throws.
                        ds.setColor(Color.parseColor(spanBean.getColor()));
                        ds.setUnderlineText(false); // 去掉下划线
                    }
                }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                contentView.setText(spannableString);
            }
        }

        if (!TextUtils.isEmpty(allowText)) {
            dialog.allowButton.setText(allowText);
        }

        if (!TextUtils.isEmpty(refuseText)) {
            dialog.refuseButton.setText(refuseText);
        }

        if (allowListener != null) {
            // The allow button reports which 0 and the refuse button reports 1. Neither click
            // dismisses the dialog, so the listener has to do that with the dialog it receives.
            dialog.allowButton.setOnClickListener(v -> allowListener.onClick(PermissionDialog.this, 0));
        }

        if (refuseListener != null) {
            dialog.refuseButton.setOnClickListener(v -> refuseListener.onClick(PermissionDialog.this, 1));
        }

        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setCancelable(cancelable);

        Window window = dialog.getWindow();
        // Window settings are applied on every show, after the window exists; without a decor view
        // the rest of the setup is skipped.
        if (window == null || window.getDecorView() == null) return;
        window.getDecorView().setPadding(
                ScreenUtils2.dpToPx(24.0F), 0,
                ScreenUtils2.dpToPx(24.0F), 0
        );

        // 设置 Dialog 的宽高和位置
        WindowManager.LayoutParams lp = window.getAttributes();
        // A MATCH_PARENT width combined with the decor padding makes the dialog span the screen
        // less 24dp on each side.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }


    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
    }

    @Override
    public void show() {
        super.show();

        bindContent(this);
    }

    /**
     * Each Builder owns one dialog. build returns that same object, so setters called after build
     * still change it.
     */
    public static class Builder {

        private PermissionDialog dialog;

        public Builder(Context context) {
           dialog = new PermissionDialog(context);
        }

        public Builder setLayoutRes(int layoutRes) {
            this.dialog.layoutResId = layoutRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.dialog.title = title;
            return this;
        }

        public Builder setMessage(String msg) {
            this.dialog.message = msg;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.dialog.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setSpanBean(SpanBean spanBean) {
            this.dialog.spanBean = spanBean;
            return this;
        }

        public Builder setAllowButton(int text, DialogInterface.OnClickListener listener) {
            // The text resource id is resolved immediately with the dialog's context.
            this.dialog.allowText = this.dialog.context.getString(text);
            this.dialog.allowListener = listener;
            return this;
        }

        /**
         * Controls back-key cancel only. Touch-outside cancel is set through
         * setCancelableOnTouchOutside, and both default to true.
         */
        public Builder setCancelable(boolean allowBackKeyDown) {
            this.dialog.cancelable = allowBackKeyDown;
            return this;
        }

        public Builder setRefuseButton(int text, DialogInterface.OnClickListener listener) {
            this.dialog.refuseText = this.dialog.context.getString(text);
            this.dialog.refuseListener = listener;
            return this;
        }

        public PermissionDialog build() {
            return dialog;
        }
    }
}
