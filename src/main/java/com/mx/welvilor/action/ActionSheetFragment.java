/*
 * Bottom sheet that shows up to two horizontal rows of actions. newInstance stores the title, both
 * item lists and the from-stack in the arguments, onCreateView reads them back, and onViewCreated
 * hides empty rows or dismisses the sheet when both are empty. Item clicks, permission results and
 * activity results are forwarded to the listener. The listener lives only in a field, not in the
 * arguments, so a sheet recreated from saved state has none until setListener is called again.
 */
package com.mx.welvilor.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import com.next.innovation.takatak.lite.R.attr;
import com.next.innovation.takatak.lite.R.layout;
import com.next.innovation.takatak.lite.R.string;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mx.welvilor.fromstack.From;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.FragmentUtils;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

public class ActionSheetFragment extends BottomSheetDialogFragment implements ActionAdapter.ActionListener {
    private String title;
    private ArrayList<ActionItem> primaryItems;
    private ArrayList<ActionItem> secondaryItems;
    private ActionSheetListener listener;

    /**
     * With no title, onViewCreated may show the "more" title when only secondary items exist.
     */
    public static ActionSheetFragment newInstance(ActionSource source, ActionSheetListener listener, FromStack fromStack) {
        return newInstance(null, source, listener, fromStack);
    }

    public static ActionSheetFragment newInstance(String title, ActionSource source, ActionSheetListener listener, FromStack fromStack) {
        ActionSheetFragment fragment = new ActionSheetFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // With a null source no lists are stored, and the sheet dismisses itself once its view is
        // created.
        if (source != null) {
            bundle.putParcelableArrayList("primary", source.getPrimaryItems());
            bundle.putParcelableArrayList("secondary", source.getSecondaryItems());
        }
        FromStack.putToBundle(bundle, fromStack);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts from the stack saved in the arguments, or an empty one if none was saved. It then
     * pushes getFrom's value when that value is not null. getFrom returns null here, so the saved
     * stack comes back unchanged.
     */
    public FromStack getFromStack() {
        FromStack fs = FromStack.fromBundle(getArguments());
        if (fs == null) {
            fs = FromStack.empty();
        }
        From from = getFrom();
        if (from != null) {
            fs = fs.newAndPush(from);
        }
        return fs;
    }

    public From getFrom() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue val = new TypedValue();
        // The style comes from a theme attribute, so each theme can supply its own sheet look.
        // Calling setStyle in onCreate applies it before the dialog is created; 0 is the normal
        // dialog style.
        requireContext().getTheme().resolveAttribute(attr.takBottomSheetStyle, val, true);
        int styleId = val.resourceId;
        setStyle(0, styleId);
    }

    public void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are refilled from the arguments each time a view is created, which restores
        // them after re-creation.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            primaryItems = bundle.getParcelableArrayList("primary");
            secondaryItems = bundle.getParcelableArrayList("secondary");
        }
        return inflater.inflate(layout.dialog_action_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean isPrimaryEmpty = CollectionUtils.isEmpty(primaryItems);
        boolean isSecondaryEmpty = CollectionUtils.isEmpty(secondaryItems);
        // With nothing to show, the fragment removes itself and skips the rest of the setup.
        if (isPrimaryEmpty && isSecondaryEmpty) {
            dismissSheet();
            return;
        }

        final TextView titleTv = view.findViewById(ViewIds.title_tv);
        final TextView cancelBtn = view.findViewById(ViewIds.cancel_btn);
        RecyclerView recyclerViewPrimary = view.findViewById(ViewIds.recycler_view_primary);
        RecyclerView recyclerViewSecondary = view.findViewById(ViewIds.recycler_view_secondary);
        View divider = view.findViewById(ViewIds.view_divider);
        // The divider appears only when both rows have items.
        divider.setVisibility(isPrimaryEmpty || isSecondaryEmpty ? View.GONE : View.VISIBLE);
        cancelBtn.setOnClickListener(v -> dismissSheet());

        // An explicit title wins. Otherwise the "more" title is set only when the primary row is
        // empty; in other cases the title view keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else if (isPrimaryEmpty) {
            titleTv.setText(string.more_title);
        }

        // Each non-empty row gets its own horizontal list and adapter, with this fragment
        // receiving the clicks.
        if (isPrimaryEmpty) {
            recyclerViewPrimary.setVisibility(View.GONE);
        } else {
            recyclerViewPrimary.setVisibility(View.VISIBLE);
            recyclerViewPrimary.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            MultiTypeAdapter adapter = new MultiTypeAdapter(primaryItems);
            adapter.register(ActionItem.class, new ActionAdapter(this));
            recyclerViewPrimary.setAdapter(adapter);
        }
        if (isSecondaryEmpty) {
            recyclerViewSecondary.setVisibility(View.GONE);
        } else {
            recyclerViewSecondary.setVisibility(View.VISIBLE);
            recyclerViewSecondary.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            MultiTypeAdapter adapter = new MultiTypeAdapter(secondaryItems);
            adapter.register(ActionItem.class, new ActionAdapter(this));
            recyclerViewSecondary.setAdapter(adapter);
        }
    }

    @Override
    public void onActionClick(ActionItem item) {
        if (listener != null) {
            listener.onSheetActionSelected(this, item);
        }
    }

    /**
     * Results requested through the sheet arrive here. Forwarding them lets the listener handle
     * them, and the listener's defaults send them on to ActionSheetDispatch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener != null) {
            listener.onSheetPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            listener.onSheetActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Removal goes through FragmentUtils and uses getFragmentManager, the manager this fragment
     * was added to.
     */
    private void dismissSheet() {
        FragmentUtils.removeFragmentSafely(getFragmentManager(), this);
    }
}
