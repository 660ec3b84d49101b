/*
 * Slide-up dialog that shows a content string followed by a freeze time, and closes when its done
 * button is tapped. newInstance stores the time in the arguments, and onCreateView inflates the
 * layout and reads the time back. setupViews then fills the text and wires the button, so it needs
 * the contentView that onCreateView created.
 */
package com.mx.welvilor.cash.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.welvilor.cash.bind.ClickThrottler;
import com.next.innovation.takatak.lite.R;

public class FreezeCountdownDialog extends SlideUpDialogFragment implements View.OnClickListener {
    private View contentView;
    private String freezeTime;

    public static FreezeCountdownDialog newInstance(String time) {
        FreezeCountdownDialog fragment = new FreezeCountdownDialog();
        Bundle args = new Bundle();
        // Uses the same key that onCreateView() reads back. Without arguments, freezeTime stays null.
        args.putString("CashFreezeTime", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews() {
        // Joins the two strings with no separator. If freezeTime is null, the format writes the
        // word null.
        String freezeTimeHint = String.format(
                "%s%s",
                getResources().getString(R.string.cash_out_dialog_update_content),
                freezeTime);
        ((TextView) contentView.findViewById(R.id.cash_update_content)).setText(freezeTimeHint);

        contentView.findViewById(R.id.cash_update_done).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_cash_freeze_update_dialog, container);
        Bundle bundle = getArguments();
        if (bundle != null) {
            freezeTime = bundle.getString("CashFreezeTime");
        }
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickThrottler reports as too fast are ignored.
        if (ClickThrottler.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            // The done button is the only view wired to this listener, and tapping it just
            // dismisses.
            case R.id.cash_update_done:
                dismiss();
                break;
            default:
                break;
        }
    }
}
