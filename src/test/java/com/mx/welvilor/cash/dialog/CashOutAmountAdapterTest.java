/*
 * Drives the amount list adapter directly, without a RecyclerView: it makes two holders, binds
 * each to one entry, clicks its item view, and then checks which positions reached the pick
 * listener and which toast appeared. The balance passed to the constructor, 50, lies between the
 * two amounts, so one accepted click and one refused click are both covered.
 */
package com.mx.welvilor.cash.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.cash.bean.CashOutAmount;
import com.next.innovation.takatak.lite.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The cash-out amount rule: an amount above the balance is refused with a toast and never
 * picked; one within the balance reaches the dialog with its position.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutAmountAdapterTest {

    /**
     * Builds a bean by setting its public fields; a null type is allowed and, as the second entry
     * shows, leaves the first-time marker hidden.
     */
    private static CashOutAmount amount(int value, String type) {
        CashOutAmount amount = new CashOutAmount();
        amount.amount = value;
        amount.type = type;
        return amount;
    }

    @Test
    public void amountsAboveTheBalanceAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ToastUtils reads BaseApp's context, which App.onCreate sets; App is not the test
        // application yet (robolectric.properties)
        Field appContext = BaseApp.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, activity.getApplication());

        // Position 0 is worth 10 and typed "firsttime", while position 1 is worth 100 with no
        // type; against a balance of 50 only the first fits.
        List<CashOutAmount> amounts = Arrays.asList(amount(10, "firsttime"), amount(100, null));
        List<Integer> picked = new ArrayList<>();
        // The listener only records positions, so picked shows how many clicks were accepted and
        // in which order.
        CashOutAmountAdapter adapter = new CashOutAmountAdapter(activity, amounts, 50,
                (item, position) -> picked.add(position));
        FrameLayout parent = new FrameLayout(activity);

        CashOutAmountAdapter.CashOutAmountViewHolder small = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(small, 0);
        assertEquals(View.VISIBLE, small.itemView.findViewById(R.id.cash_out_first).getVisibility());
        // 10 is within the balance of 50, so this click reaches the listener with position 0.
        small.itemView.performClick();

        CashOutAmountAdapter.CashOutAmountViewHolder large = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(large, 1);
        assertEquals(View.GONE, large.itemView.findViewById(R.id.cash_out_first).getVisibility());
        // 100 exceeds 50, so this click adds nothing to picked and raises the insufficient-balance
        // toast instead.
        large.itemView.performClick();

        // A single entry, 0, proves the second click never reached the listener.
        assertEquals(Arrays.asList(0), picked);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.cash_out_error_insufficient_balance)));
    }
}
