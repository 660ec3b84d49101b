/*
 * Binds a list of CashOutAmount items into rows, each with its amount, a first-time badge and a
 * selected or normal background. Each row compares its amount against a balance fixed at
 * construction. An amount above the balance is drawn in a dimmed color, and tapping it only shows
 * an insufficient-balance toast. An affordable row reports a tap through CashOutAmountCallback,
 * passing the item and its position. The adapter never changes the selected flags itself.
 */
package com.mx.welvilor.cash.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.cash.bean.CashOutAmount;
import com.mx.welvilor.cash.callback.CashOutAmountCallback;
import com.mx.welvilor.utils.ToastUtils;
import com.next.innovation.takatak.lite.R;

import java.util.List;

public class CashOutAmountAdapter extends RecyclerView.Adapter<CashOutAmountAdapter.CashOutAmountViewHolder> {

  private Context context;
  /**
   * Held by reference, not copied, so later changes to the caller's list show up here.
   */
  private List<CashOutAmount> amounts;
  private CashOutAmountCallback callback;

  /**
   * Set only in the constructor and checked on every bind with a strict less-than. With balance
   * 100, an amount of 200 is dimmed and refused, while an amount of exactly 100 stays selectable.
   */
  private int balance;
  public CashOutAmountAdapter(Context context, List<CashOutAmount> currentList, int balance, CashOutAmountCallback callback) {
    this.context = context;
    this.amounts = currentList;
    this.balance = balance;
    this.callback = callback;
  }

  @NonNull
  @Override
  public CashOutAmountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new CashOutAmountViewHolder(LayoutInflater.from(context)
        .inflate(R.layout.item_cash_out_amount, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull final CashOutAmountViewHolder viewHolder, int position) {
    final CashOutAmount cashOutAmount = amounts.get(position);
    viewHolder.amountText.setText(String.valueOf(cashOutAmount.amount));
    if (cashOutAmount.needShowCashOutFirstTime()) {
      viewHolder.firstBadge.setVisibility(View.VISIBLE);
    } else {
      // Rows are recycled, so the badge must be hidden explicitly or a previous item's badge would
      // remain.
      viewHolder.firstBadge.setVisibility(View.GONE);
    }
    // 选中amount
    if (cashOutAmount.selected) {
      viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.cash_out_amount_select_bg));
    } else {
      viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.cash_out_amount_normal_bg));
    }
    // 余额不足
    if (balance < cashOutAmount.amount) {
      viewHolder.amountText.setTextColor(ContextCompat.getColor(context, R.color.color__20_35344c));
      viewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color__20_35344c));
    } else {
      // Restores the colors saved from the layout, undoing a dimmed color left by an earlier bind
      // of this recycled view.
      viewHolder.amountText.setTextColor(viewHolder.amountTextColors);
      viewHolder.priceText.setTextColor(viewHolder.priceTextColors);
    }
    // The lambda captures this bind's position and item. The balance check runs again at tap time,
    // so an unaffordable row never reaches the callback.
    viewHolder.itemView.setOnClickListener(view -> {
      if (balance < cashOutAmount.amount) {
        ToastUtils.showToast(context.getResources().getString(R.string.cash_out_error_insufficient_balance));
        return;
      }
      if (callback != null) {
        callback.onAmountSelected(cashOutAmount, position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return amounts.size();
  }

  class CashOutAmountViewHolder extends RecyclerView.ViewHolder {
    View container;
    TextView amountText;
    TextView priceText;
    ImageView firstBadge;
    /**
     * The layout's original colors, saved once at creation so onBindViewHolder can restore them.
     */
    ColorStateList amountTextColors;
    ColorStateList priceTextColors;

    public CashOutAmountViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.cash_out_amount);
      amountText = itemView.findViewById(R.id.cash_out_number);
      priceText = itemView.findViewById(R.id.cash_out_price);
      firstBadge = itemView.findViewById(R.id.cash_out_first);
      amountTextColors = amountText.getTextColors();
      priceTextColors = priceText.getTextColors();
    }
  }
}
