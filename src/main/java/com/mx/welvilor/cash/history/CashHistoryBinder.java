/*
 * Binds one CashHistory record into a history row with a title, a Glide-loaded icon, a formatted
 * timestamp, a signed cash change and a description. The color and sign of the cash change depend
 * on whether it is negative. For cash-out records, the tail of the description starting at the
 * status text is also colored by failure, success or any other status.
 */
package com.mx.welvilor.cash.history;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.GlideApp;
import com.mx.welvilor.cash.bean.CashHistory;
import com.mx.welvilor.cash.bind.FormatUtils;
import com.next.innovation.takatak.lite.R;

import me.drakeet.multitype.ItemViewBinder;

public class CashHistoryBinder extends ItemViewBinder<CashHistory, CashHistoryBinder.CashHistoryViewHolder> {
    @Override
    protected CashHistoryViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CashHistoryViewHolder(inflater.inflate(R.layout.cash_history_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull CashHistoryViewHolder holder, @NonNull CashHistory item) {
        holder.bind(item);
    }

    class CashHistoryViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private TextView title;
        private ImageView icon;

        private TextView date;

        private TextView status;

        private TextView cash;

        public CashHistoryViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.iv_cash_history_icon);
            title = itemView.findViewById(R.id.tv_cash_history_name);
            date = itemView.findViewById(R.id.tv_cash_history_date);
            status = itemView.findViewById(R.id.tv_cash_history_status);
            cash = itemView.findViewById(R.id.tv_cash_history_cash);
        }

        private void bindDetails(CashHistory item) {
            int cashChange = item.cashChange;
            GlideApp.with(context)
                    .load(item.imageUrl)
                    .into(icon);

            String dateString = FormatUtils.formatDateTime(item.ts);
            // Negative values use red_05d and get no added sign. Zero and positive values use
            // color_419b19 and get a leading plus, so 0 shows as + followed by formatCount(0).
            cash.setTextColor(ContextCompat.getColor(context, cashChange < 0 ? R.color.red_05d : R.color.color_419b19));
            cash.setText(cashChange < 0 ? FormatUtils.formatCount(cashChange) : "+" + FormatUtils.formatCount(cashChange));
            if (item.isCashOut()) {
                date.setText(dateString);
                status.setVisibility(View.VISIBLE);
                // Failure takes precedence over success, and any status that is neither gets
                // color_ffb721.
                int stateColor = item.isFailureStatus() ? R.color.red_05d : (item.isSuccessStatus() ? R.color.color_419b19 : R.color.color_ffb721) ;
                SpannableStringBuilder spannableContent = new SpannableStringBuilder(item.desc);
                // Colors only when the status starts after the first character; a status at index
                // 0, or one missing from desc, leaves the text plain. For example, desc "Cash out
                // Failed" with status "Failed" gives index 9, so characters 9 to 15 take the
                // color.
                if (item.desc.indexOf(item.status) > 0) {
                    ForegroundColorSpan stateSpan = new ForegroundColorSpan(ContextCompat.getColor(context, stateColor));
                    // SPAN_EXCLUSIVE_INCLUSIVE lets text later appended at the end take the color
                    // too.
                    spannableContent.setSpan(stateSpan, item.desc.indexOf(item.status), item.desc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                status.setText(spannableContent);
            } else {
                date.setText(dateString);
                status.setVisibility(View.VISIBLE);
                status.setText(item.desc);
            }
        }

        void bind(CashHistory item) {
            title.setText(item.title);
            bindDetails(item);
        }
    }

}
