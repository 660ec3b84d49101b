/*
 * Renders a LoadMoreState as the footer row of a multitype RecyclerView list, and a bind sets the
 * progress bar, label and clickability from the state. The retry listener is wired to the whole
 * row once per holder. The row is clickable only in STATE_FAILED, so taps reach the listener only
 * after a failure.
 */
package com.mx.welvilor.list.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.next.innovation.takatak.lite.R;

import me.drakeet.multitype.ItemViewBinder;

public class LoadMoreViewBinder extends ItemViewBinder<LoadMoreState, LoadMoreViewBinder.LoadMoreViewHolder> {

    private OnRetryListener retryListener;

    public LoadMoreViewBinder(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @NonNull
    @Override
    protected LoadMoreViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.item_load_more_footer, parent, false);
        return new LoadMoreViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull LoadMoreViewHolder holder, @NonNull LoadMoreState item) {
        holder.bind(item);
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private ProgressBar progress;

        private LoadMoreViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.text_loading);
            progress = view.findViewById(R.id.progress_loading);
            // setOnClickListener makes the view clickable, so each bind must set clickability
            // again to decide whether taps reach this listener.
            view.setOnClickListener(v -> {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            });
        }

        /**
         * Every branch sets all four view properties because holders are recycled, and a skipped
         * property would carry a previous row's spinner, text or clickability into this one.
         */
        private void bind(LoadMoreState item) {
            int state = item.getState();
            switch (state) {
                case LoadMoreState.STATE_LOADING:
                    progress.setVisibility(View.VISIBLE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(R.string.load_more_loading);
                    itemView.setClickable(false);
                    break;
                case LoadMoreState.STATE_TEXT:
                    progress.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(item.getText());
                    itemView.setClickable(false);
                    break;
                case LoadMoreState.STATE_FAILED:
                    progress.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(R.string.load_more_retry);
                    // Only the failed state enables taps, so a row that is loading or showing
                    // plain text cannot trigger a retry.
                    itemView.setClickable(true);
                    break;
                // Covers the initial state 0 and any unknown value by hiding both the label and
                // the progress bar, which leaves an empty row that ignores taps.
                default:
                    progress.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    text.setText(null);
                    itemView.setClickable(false);
                    break;
            }
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
