/*
 * Overlay that shows either a spinning progress indicator or a failure message with a
 * tap-to-reload button, centred over whatever it covers. Every constructor builds the same child
 * tree in code and ends in the loading state. Callers switch states with showLoading(),
 * showErrorState(), showErrorMessage() or showDefaultError(). Tapping the button switches back to
 * loading and then calls the registered ReloadCallback, which can retry and report the outcome
 * through those same methods.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.view.circularprogress.CircularProgressView;
import com.next.innovation.takatak.lite.R;

public class ReloadLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Registered through setReloadCallback(); onReload() runs on each tap of the reload button,
     * after the layout has already switched to loading.
     */
    public interface ReloadCallback{
        void onReload();
    }

    /**
     * Only LIGHT is ever assigned in this class, and applyTheme() treats both values the same way.
     */
    private enum Theme {
        LIGHT,
        DARK
    }

    /**
     * desc holds the failure message and tapText the button label; both can be replaced at runtime
     * through setDesc() and setTapText().
     */
    private TextView desc, tapText;
    /**
     * progressView and container are overlapping children centred in this FrameLayout; showing one
     * and hiding the other is what switches between the loading and error states.
     */
    private CircularProgressView progressView;
    private LinearLayout container;
    private ReloadCallback reloadCallback;
    private Theme theme;

    /**
     * Builds the child tree in code: a vertical container holding the message and the reload
     * button, plus a separate 25dp spinner, all centred.
     */
    public ReloadLayout(Context context) {
        super(context);

        final Context ctx = getContext();

        container = new LinearLayout(ctx);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        // The container is centred by its FrameLayout gravity, so its whole content block sits in
        // the middle of the overlay.
        addView(container);

        desc = new TextView(ctx);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        desc.setLayoutParams(lp1);
        desc.setText(R.string.fail_to_load_video);
        // This white is overridden by resetTheme() at the end of the constructor, which sets the
        // message colour to gray_f1.
        desc.setTextColor(getResources().getColor(R.color.white));
        desc.setTextSize(14);
        container.addView(desc);

        FrameLayout tapReload = new FrameLayout(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = ScreenUtils2.dpToPx(8);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        tapReload.setLayoutParams(lp2);
        // Only the button frame gets the click listener, not the whole overlay, so taps elsewhere
        // on the overlay do not trigger a reload.
        tapReload.setOnClickListener(this);
        tapReload.setBackgroundResource(R.drawable.gradient_coner_btn_bg);
        container.addView(tapReload);

        tapText = new TextView(ctx);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label's margins inside the button frame act as the button's padding: 30dp left and
        // right, 11dp above and below the text.
        lp3.leftMargin = lp3.rightMargin = ScreenUtils2.dpToPx(30);
        lp3.topMargin = lp3.bottomMargin = ScreenUtils2.dpToPx(11);
        tapText.setLayoutParams(lp3);
        tapText.setText(R.string.tap_reload);
        tapText.setTextColor(getResources().getColor(android.R.color.white));
        tapText.setTextSize(14);

        tapReload.addView(tapText);

        // The spinner is added after the container, so it is drawn above it; both are centred, and
        // every state method shows exactly one of them.
        progressView = new CircularProgressView(ctx);
        LayoutParams lp4 = new LayoutParams(ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(25));
        lp4.gravity = Gravity.CENTER;
        progressView.setLayoutParams(lp4);
        progressView.setColor(getResources().getColor(R.color.white));
        progressView.setIndeterminate(true);
        addView(progressView);

        // Order matters here: resetTheme() sets the final text colours, and showLoading() then
        // hides the message and shows the spinner, so a new layout starts in the loading state
        // with a transparent background.
        resetTheme();
        showLoading();
        theme = Theme.LIGHT;
    }

    /**
     * Builds exactly the same children and initial loading state as the single-argument
     * constructor; any change to the tree has to be made in all four constructors.
     */
    public ReloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Context ctx = getContext();

        container = new LinearLayout(ctx);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        desc = new TextView(ctx);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        desc.setLayoutParams(lp1);
        desc.setText(R.string.fail_to_load_video);
        desc.setTextColor(getResources().getColor(R.color.white));
        desc.setTextSize(14);
        container.addView(desc);

        FrameLayout tapReload = new FrameLayout(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = ScreenUtils2.dpToPx(8);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        tapReload.setLayoutParams(lp2);
        tapReload.setOnClickListener(this);
        tapReload.setBackgroundResource(R.drawable.gradient_coner_btn_bg);
        container.addView(tapReload);

        tapText = new TextView(ctx);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = lp3.rightMargin = ScreenUtils2.dpToPx(30);
        lp3.topMargin = lp3.bottomMargin = ScreenUtils2.dpToPx(11);
        tapText.setLayoutParams(lp3);
        tapText.setText(R.string.tap_reload);
        tapText.setTextColor(getResources().getColor(android.R.color.white));
        tapText.setTextSize(14);

        tapReload.addView(tapText);

        progressView = new CircularProgressView(ctx);
        LayoutParams lp4 = new LayoutParams(ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(25));
        lp4.gravity = Gravity.CENTER;
        progressView.setLayoutParams(lp4);
        progressView.setColor(getResources().getColor(R.color.white));
        progressView.setIndeterminate(true);
        addView(progressView);

        resetTheme();
        showLoading();
        theme = Theme.LIGHT;
    }

    /**
     * Same child tree and initial state as the other constructors, with defStyleAttr passed on to
     * FrameLayout.
     */
    public ReloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Context ctx = getContext();

        container = new LinearLayout(ctx);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        desc = new TextView(ctx);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        desc.setLayoutParams(lp1);
        desc.setText(R.string.fail_to_load_video);
        desc.setTextColor(getResources().getColor(R.color.white));
        desc.setTextSize(14);
        container.addView(desc);

        FrameLayout tapReload = new FrameLayout(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = ScreenUtils2.dpToPx(8);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        tapReload.setLayoutParams(lp2);
        tapReload.setOnClickListener(this);
        tapReload.setBackgroundResource(R.drawable.gradient_coner_btn_bg);
        container.addView(tapReload);

        tapText = new TextView(ctx);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = lp3.rightMargin = ScreenUtils2.dpToPx(30);
        lp3.topMargin = lp3.bottomMargin = ScreenUtils2.dpToPx(11);
        tapText.setLayoutParams(lp3);
        tapText.setText(R.string.tap_reload);
        tapText.setTextColor(getResources().getColor(android.R.color.white));
        tapText.setTextSize(14);

        tapReload.addView(tapText);

        progressView = new CircularProgressView(ctx);
        LayoutParams lp4 = new LayoutParams(ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(25));
        lp4.gravity = Gravity.CENTER;
        progressView.setLayoutParams(lp4);
        progressView.setColor(getResources().getColor(R.color.white));
        progressView.setIndeterminate(true);
        addView(progressView);

        resetTheme();
        showLoading();
        theme = Theme.LIGHT;
    }

    /**
     * Same child tree again; this four-argument FrameLayout constructor exists only from API 21
     * on.
     */
    public ReloadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final Context ctx = getContext();

        container = new LinearLayout(ctx);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        desc = new TextView(ctx);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        desc.setLayoutParams(lp1);
        desc.setText(R.string.fail_to_load_video);
        desc.setTextColor(getResources().getColor(R.color.white));
        desc.setTextSize(14);
        container.addView(desc);

        FrameLayout tapReload = new FrameLayout(ctx);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = ScreenUtils2.dpToPx(8);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        tapReload.setLayoutParams(lp2);
        tapReload.setOnClickListener(this);
        tapReload.setBackgroundResource(R.drawable.gradient_coner_btn_bg);
        container.addView(tapReload);

        tapText = new TextView(ctx);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = lp3.rightMargin = ScreenUtils2.dpToPx(30);
        lp3.topMargin = lp3.bottomMargin = ScreenUtils2.dpToPx(11);
        tapText.setLayoutParams(lp3);
        tapText.setText(R.string.tap_reload);
        tapText.setTextColor(getResources().getColor(android.R.color.white));
        tapText.setTextSize(14);

        tapReload.addView(tapText);

        progressView = new CircularProgressView(ctx);
        LayoutParams lp4 = new LayoutParams(ScreenUtils2.dpToPx(25), ScreenUtils2.dpToPx(25));
        lp4.gravity = Gravity.CENTER;
        progressView.setLayoutParams(lp4);
        progressView.setColor(getResources().getColor(R.color.white));
        progressView.setIndeterminate(true);
        addView(progressView);

        resetTheme();
        showLoading();
        theme = Theme.LIGHT;
    }

    /**
     * Gives the error state a dim black_a60 background. theme must be non-null here, which holds
     * after construction because resetTheme() sets it to LIGHT.
     */
    private void applyTheme() {
        switch (theme){
            case LIGHT:
            case DARK:
                setBackgroundColor(getResources().getColor(R.color.black_a60));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the message text and colour, then shows the error state on a transparent
     * background; colorRes is a colour resource id, not a packed colour value.
     */
    public void showErrorMessage(String msg, int colorRes) {
        setDesc(msg);
        setDescColor(colorRes);
        showErrorState(false);
    }

    /**
     * Shows the error state with whatever message and colour desc currently has, which is the
     * fail_to_load_video text unless setDesc() changed it.
     */
    public void showDefaultError() {
        showErrorState(false);
    }

    /**
     * Restores the default colours after showErrorMessage() or setDescColor(): gray_f1 message
     * text and a white spinner. It does not touch the message text or the background.
     */
    public void resetTheme() {
        theme = Theme.LIGHT;
        desc.setTextColor(this.getResources().getColor(R.color.gray_f1));
        progressView.setColor(this.getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        showLoading();
        if (reloadCallback != null) {
            reloadCallback.onReload();
        }
    }

    public void setDesc(String desc) {
        this.desc.setText(desc);
    }

    /**
     * colorRes is resolved through Resources, so passing a raw colour int instead of a resource id
     * fails the lookup.
     */
    public void setDescColor(int colorRes) {
        this.desc.setTextColor(this.getResources().getColor(colorRes));
    }

    public void setReloadCallback(ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;
    }

    public void setTapText(String tapText) {
        this.tapText.setText(tapText);
    }

    /**
     * containVideo true dims the background through applyTheme(), and false leaves it transparent.
     * Either way the message and button are shown, and the spinner is hidden but keeps its place.
     */
    public void showErrorState(boolean containVideo) {
        if (containVideo) {
            applyTheme();
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        container.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the container's measured size, so the layout does not
     * change size when switching between loading and error.
     */
    public void showLoading() {
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        container.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }
}
