/*
 * Feedback form dialog whose submit button is enabled only while the input holds non-whitespace
 * text. Submit shows a thank-you toast and closes the dialog, and cancel just closes it. The views
 * are looked up in onCreate after setContentView, so the watcher and click listeners exist only
 * once the dialog has been created.
 */
package com.mx.welvilor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.ToastUtils;
import com.next.innovation.takatak.lite.R;

public class FeedbackDialog extends Dialog {

    private EditText feedbackInput;
    private TextView submitButton;

    public FeedbackDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        // A tap outside the window does not close the dialog, so from the content only the two
        // buttons close it.
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is the screen width minus ScreenUtils2.dpToPx(24f), centered so the gap
            // is split between both sides, and its height follows the content.
            lp.width = this.getContext().getResources().getDisplayMetrics().widthPixels -
                    ScreenUtils2.dpToPx(24f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
        }
        feedbackInput = findViewById(R.id.feedback_content);
        submitButton = findViewById(R.id.submit);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes input of only spaces or newlines, such as "   ", count as empty,
                // so submit stays disabled and gray.
                if (editable.toString().trim().length() > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(getContext().getResources().getColor(R.color.submit_text_color));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(getContext().getResources().getColor(R.color.gray_holder));
                }

            }
        });
        submitButton.setOnClickListener(view -> {
            ToastUtils.showToast(R.string.thank_you_for_your_feedback);
            dismiss();
        });
        findViewById(R.id.cancel).setOnClickListener(view -> dismiss());
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // Showing may fail when the host window is gone; ignore it.
        }
    }
}
