/*
 * Binds ActionItem objects to rows that show an icon and a title. Each holder forwards a click on
 * its row to the listener given to the adapter. Disabled items are drawn faded and cannot be
 * clicked.
 */
package com.mx.welvilor.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import com.next.innovation.takatak.lite.R.layout;

import me.drakeet.multitype.ItemViewBinder;

public class ActionAdapter extends ItemViewBinder<ActionItem, ActionAdapter.ViewHolder> {
    private ActionListener listener;

    public interface ActionListener {
        void onActionClick(ActionItem item);
    }

    public ActionAdapter(ActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(layout.item_action, parent, false), listener);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ActionItem item) {
        holder.bind(item);
    }

    /**
     * Holds the adapter's listener so the click handler can reach it without going back to the
     * adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final ActionListener listener;

        private ViewHolder(@NonNull View itemView, ActionListener listener) {
            super(itemView);
            this.listener = listener;
            iconView = itemView.findViewById(ViewIds.iv_icon);
            titleView = itemView.findViewById(ViewIds.tv_text);
        }

        private void bind(ActionItem item) {
            iconView.setImageResource(item.getIconRes());
            titleView.setText(item.getTitleRes());
            // The handler is set again on every bind, so a recycled row reports the item it now
            // shows, not an earlier one.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onActionClick(item);
                }
            });
            // Both branches are needed because a recycled row keeps the alpha and enabled state of
            // the item it last showed. A disabled view does not fire its click listener.
            if (!item.isEnabled()) {
                itemView.setAlpha(0.3f);
                itemView.setEnabled(false);
            } else {
                itemView.setAlpha(1f);
                itemView.setEnabled(true);
            }
        }
    }
}
