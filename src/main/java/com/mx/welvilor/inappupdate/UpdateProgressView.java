/*
 * Banner view that shows in-app update progress and choices in one of four states. setState maps
 * each state to which of three layouts is visible and what text and icon they carry.
 * updateProgress fills in byte counts and percent and moves the view to the in-progress state.
 * onClick handles taps: close and skip buttons toggle a skip confirmation or report onSkipChoice,
 * and the action button reports onStateAction. Both callbacks get the current state and go to the
 * UpdateListener set through setOnUpdateInterface.
 */
package com.mx.welvilor.inappupdate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.FileSizeFormatter;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.next.innovation.takatak.lite.R;

public class UpdateProgressView extends RelativeLayout implements View.OnClickListener {
    public static final int STATE_NORMAL_PENDING = 0;//连接中
    public static final int STATE_IN_PROGRESS = 1;//下载中
    public static final int STATE_RETRY = 2;//下载失败，需要重试下载
    public static final int STATE_DOWNLOADED_WITH_DIALOG = 3;//下载完成，后面需要跳出确定框(flexible)，去完成安装
    private ViewGroup skipLayout;
    private ViewGroup downloadingLayout;
    private ViewGroup updateLayout;
    private ProgressBar progressBar;
    private TextView progressDetailText;
    private TextView progressPercentText;
    private ImageView downloadedIcon;
    private ImageView downloadFailIcon;
    private TextView downloadedTitle;
    private TextView downloadedContent;
    private TextView tryAgainButton;
    /**
     * Starts pending and changes only through setState. The callbacks pass it on so the owner
     * knows what was on screen.
     */
    private int state = STATE_NORMAL_PENDING;
    private UpdateListener listener;

    private void inflateAndBind(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_in_app_update, this);
        bindViews();
    }

    public void setOnUpdateInterface(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the owner: attach to window, action button with state, and skip with state.
     */
    public interface UpdateListener {
        void onAttached();

        void onStateAction(int state);

        void onSkipChoice(int state);
    }

    public UpdateProgressView(Context context) {
        super(context);
        inflateAndBind(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports only if a listener is already set when the view is attached.
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button on the downloading layout skips at once, with no confirmation.
            case R.id.iv_close_downloading:
                WelvilorAnalyticsLogger.sendUpdateCloseClicked();
                if (this.listener != null) {
                    listener.onSkipChoice(state);
                }
                break;
            // This close icon only opens the skip confirmation. tv_skip_yes then confirms the
            // skip, and tv_skip_no returns to the update layout.
            case R.id.iv_close_skip:
                setSkipVisible(true);
                break;
            // The same button reads try again in retry and install in downloaded, so the state
            // passed decides the owner's action.
            case R.id.tv_try_again:
                if (this.listener != null) {
                    listener.onStateAction(state);
                }
                break;
            case R.id.tv_skip_no:
                setSkipVisible(false);
                break;
            case R.id.tv_skip_yes:
                WelvilorAnalyticsLogger.sendUpdateVersionSkipped();
                if (this.listener != null) {
                    listener.onSkipChoice(state);
                }
                break;
        }
    }

    private void bindViews() {
        View statusBarView = findViewById(R.id.view_status_bar);
        downloadingLayout = findViewById(R.id.cl_downloading);
        updateLayout = findViewById(R.id.cl_update);
        skipLayout = findViewById(R.id.cl_update_skip);
        progressBar = findViewById(R.id.pb_downloading);
        progressDetailText = findViewById(R.id.tv_progress_detail);
        progressPercentText = findViewById(R.id.tv_progress_percent);
        AppCompatImageView closeImage = findViewById(R.id.iv_close_downloading);
        downloadedIcon = findViewById(R.id.iv_downloaded);
        downloadFailIcon = findViewById(R.id.iv_downloaded_fail);
        downloadedTitle = findViewById(R.id.tv_downloaded_title);
        downloadedContent = findViewById(R.id.tv_downloaded_content);
        tryAgainButton = findViewById(R.id.tv_try_again);

        AppCompatImageView closeSkipIcon = findViewById(R.id.iv_close_skip);
        TextView skipYes = findViewById(R.id.tv_skip_yes);
        TextView skipNo = findViewById(R.id.tv_skip_no);

        closeImage.setOnClickListener(this);
        closeSkipIcon.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        skipYes.setOnClickListener(this);
        skipNo.setOnClickListener(this);
        // Applies the initial pending state once all views are bound.
        setState(state);

        // The status bar placeholder's parent in the layout must be a LinearLayout for this cast
        // to work. Its height comes from ScreenUtils2.getStatusBarHeight with 24dp converted
        // to pixels.
        int statusBarHeight = ScreenUtils2.getStatusBarHeight(BaseApp.getAppContext(), ScreenUtils2.dpToPx(24.0F));
        LinearLayout.LayoutParams statusBarLayout = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        statusBarLayout.height = statusBarHeight;
        statusBarView.setLayoutParams(statusBarLayout);

    }

    /**
     * Swaps the update layout and the skip confirmation and leaves the downloading layout as it
     * is.
     */
    private void setSkipVisible(boolean visible) {
        updateLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        skipLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateProgress(long currentBytes, long totalBytes) {
        String currentSize = currentBytes == 0 ? "0" : FileSizeFormatter.formatFileSize(currentBytes);
        String totalSize = FileSizeFormatter.formatFileSize(totalBytes);
        // Multiplies before dividing so integer math keeps precision. For 5,242,880 of 20,971,520
        // bytes, 524,288,000 / 20,971,520 gives 25 percent, with fractions truncated. totalBytes
        // must be above zero, and the checker calls this only with non-zero counts.
        int percent = (int) (currentBytes * 100 / totalBytes);
        String stringContent = getContext().getString(R.string.in_app_update_download_content, currentSize, totalSize);
        String percentStr = getContext().getString(R.string.in_app_update_download_percent, percent);
        progressDetailText.setText(stringContent);
        progressPercentText.setText(percentStr);
        progressBar.setProgress(percent);
        // Switching to in-progress after setting the text keeps that text, because this branch of
        // setState changes only visibility.
        setState(STATE_IN_PROGRESS);
    }

    public void setState(int state) {
        this.state = state;
        // Each branch sets all three layouts' visibility. Values outside the four constants only
        // update the field.
        if (state == STATE_NORMAL_PENDING) {
            downloadingLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
            skipLayout.setVisibility(View.GONE);
            // Clears the percent left by an earlier progress update.
            progressPercentText.setText("");
            progressDetailText.setText(getContext().getString(R.string.in_app_update_pending));
        } else if (state == STATE_IN_PROGRESS) {
            downloadingLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
            skipLayout.setVisibility(View.GONE);
        } else if (state == STATE_RETRY) {
            downloadingLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
            downloadFailIcon.setVisibility(View.VISIBLE);
            downloadedIcon.setImageResource(R.drawable.update_downloaded_error);
            downloadedTitle.setText(getContext().getString(R.string.in_app_update_update_fail));
            downloadedContent.setText(getContext().getString(R.string.in_app_update_retry));
            tryAgainButton.setText(getContext().getString(R.string.in_app_update_try_again));
        } else if (state == STATE_DOWNLOADED_WITH_DIALOG) {
            downloadingLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
            downloadFailIcon.setVisibility(View.GONE);
            downloadedTitle.setText(getContext().getString(R.string.in_app_update_download_complete));
            downloadedIcon.setImageResource(R.drawable.update_downloaded);
            downloadedContent.setText(getContext().getString(R.string.in_app_update_download_complete_hint));
            tryAgainButton.setText(getContext().getString(R.string.in_app_update_install));
        }
    }
}
