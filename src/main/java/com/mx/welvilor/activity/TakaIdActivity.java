/*
 * Lets the user check and change their TakaId in an update or a sign-up mode, chosen by the "type"
 * extra. onCreate loads UserInfo, sets the layout, reads the extras and calls initViews, which
 * sets up the views for the mode and wires the input. Each edit that passes the local pattern
 * check restarts a 500 ms debounce timer that calls checkTakaId; the result of its "check" request
 * sets the icons, error text, suggestions and whether next is clickable. Next leads through
 * onClick, possibly a confirmation dialog, and submitUpdate, whose "update" request on success
 * stores the new ID in UserInfo and finishes.
 */
package com.mx.welvilor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.fragment.MeFragment;
import com.mx.welvilor.module.UpdateIdResponseBean;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.SpacingItemDecoration;
import com.mx.welvilor.utils.ToastUtils;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.next.innovation.takatak.lite.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class TakaIdActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView descText;
    private TextView timeText;
    private TextView errorText;
    private TextView nextButton;
    private ImageView clearIcon;
    private ImageView passIcon;
    private ImageView errorIcon;
    private EditText  idEditText;
    private ProgressBar progressBar;
    private  Toolbar toolBar;
    /**
     * ID from the "id" extra. It prefills the field, and onClick compares against it to decide
     * whether to ask for confirmation.
     */
    private String originalId;
    /**
     * Value of the "type" extra. initViews handles "update" and "sign_up"; any other value leaves
     * the layout's defaults.
     */
    private String actionType;
    private RecyclerView suggestList;
    /**
     * Restarted on each valid edit; it calls checkTakaId only after 500 ms pass with no further
     * edit.
     */
    private CountDownTimer debounceTimer;
    /**
     * Current user from UserManager. onCreate finishes before initViews if it is null, so later
     * code reads it without a null check.
     */
    private UserInfo userInfo;

    /**
     * Needs actionType, originalId and userInfo to be set first; onCreate sets them before calling
     * it.
     */
    private void initViews() {
        this.toolBar = findViewById(R.id.tool_bar);
        this.titleText = findViewById(R.id.tv_title);
        this.descText = findViewById(R.id.tv_desc);
        this.timeText = findViewById(R.id.tv_time);
        this.errorText = findViewById(R.id.tv_error);
        this.nextButton = findViewById(R.id.tv_next);
        this.clearIcon = findViewById(R.id.iv_clear);
        this.passIcon = findViewById(R.id.iv_pass);
        this.errorIcon = findViewById(R.id.iv_error);
        this.idEditText = findViewById(R.id.edit_text);
        this.progressBar = findViewById(R.id.progress_bar);
        this.suggestList = findViewById(R.id.rv_suggest);
        // Update mode: the toolbar replaces the title and description, and next stays disabled
        // until a check succeeds.
        if ("update".equals(this.actionType)) {
            this.toolBar.setVisibility(View.VISIBLE);
            setSupportActionBar(this.toolBar);
            this.toolBar.setNavigationOnClickListener(view -> finish());
            this.titleText.setVisibility(View.GONE);
            this.descText.setVisibility(View.GONE);
            this.nextButton.setText(R.string.update_taka_id);
            long canEditTime = this.userInfo.getTidCanModifyTime();
            long currentTime = HttpClient.getServerTime();
            int intervalDays = this.userInfo.getTidUpdateInterval();
            if (canEditTime <= 0 || intervalDays <= 0) {
                this.timeText.setVisibility(View.GONE);
            } else {
                this.timeText.setVisibility(View.VISIBLE);
                DateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                // canEditTime is multiplied by 1000 before the Date is built, so it is read as
                // seconds; 1,700,000,000 becomes 1,700,000,000,000 ms. The format receives the
                // interval in days and the formatted date.
                this.timeText.setText(String.format(getString(R.string.taka_id_modify_date),
                        Integer.valueOf(intervalDays), format.format(new Date(1000 * canEditTime))));
            }
            // When canEditTime is positive and below the server time, the field is locked: not
            // editable, no cursor and no clear icon. onCreate hides the keyboard under the same
            // condition.
            if (canEditTime > 0 && canEditTime < currentTime) {
                this.idEditText.setEnabled(false);
                this.idEditText.setCursorVisible(false);
                this.clearIcon.setVisibility(View.GONE);
            }
            this.nextButton.setEnabled(false);
            this.nextButton.setOnClickListener(null);
        }
        // Sign-up mode enables next at once, without waiting for a check.
        if ("sign_up".equals(this.actionType)) {
            this.toolBar.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
            this.descText.setVisibility(View.VISIBLE);
            this.timeText.setVisibility(View.GONE);
            this.nextButton.setText(R.string.sign_up);
            this.nextButton.setEnabled(true);
            this.nextButton.setOnClickListener(this);
        }
        this.idEditText.requestFocus();
        // Delays the availability check until typing pauses
        this.debounceTimer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long j) {
            }

            @Override
            public void onFinish() {
                TakaIdActivity.this.checkTakaId();
            }
        };
        // The prefill happens before the TextWatcher is attached, so setting the original ID does
        // not start a validation or a server check.
        if (this.originalId != null) {
            this.idEditText.setText(this.originalId);
            this.idEditText.setSelection(this.idEditText.getText().length());
        }
        this.idEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only valid input restarts the timer. Cancel followed by start resets the 500 ms
                // window, so edits at 0, 300 and 700 ms lead to a single check at about 1200 ms.
                if (TakaIdActivity.this.validateInput()) {
                    TakaIdActivity.this.debounceTimer.cancel();
                    TakaIdActivity.this.debounceTimer.start();
                }
            }
        });
        this.clearIcon.setOnClickListener(this);
    }

    /**
     * Matches the trimmed text against 2 to 20 dots, underscores, ASCII letters or digits. "a"
     * fails on length and "a b" fails on the inner space, while "ab.c_1" passes. On failure it
     * shows the invalid-ID error, disables next and hides the suggestions; on success it changes
     * no views and leaves that to checkTakaId.
     */
    private boolean validateInput() {
        if (Pattern.matches("[\\._a-zA-Z0-9]{2,20}", this.idEditText.getText().toString().trim())) {
            return true;
        }
        this.clearIcon.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.passIcon.setVisibility(View.GONE);
        this.errorIcon.setVisibility(View.VISIBLE);
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(R.string.error_invalid_taka_id);
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(null);
        this.suggestList.setVisibility(View.GONE);
        this.idEditText.setBackgroundResource(R.drawable.edittext_bg_red);
        return false;
    }

    private void submitUpdate() {
        // The ID is captured before the request, so the value saved into UserInfo is exactly the
        // one that was sent even if the field changes in the meantime.
        final String takaId = this.idEditText.getText().toString().trim();
        WelvilorApi.updateTakaId("update", takaId, new BaseResultHandler<UpdateIdResponseBean>() {
            @Override
            public void onSuccess(UpdateIdResponseBean updateIdResponseBean) {
                String status;
                // A null response becomes an empty status and ends in the generic failure toast.
                if (updateIdResponseBean != null) {
                    status = updateIdResponseBean.getStatus();
                } else {
                    status = "";
                }
                if ("ok".equals(status)) {
                    // On "ok" the local user record is updated from the response and synced, then
                    // the profile screen is refreshed. The activity finishes even when userInfo is
                    // null.
                    if (TakaIdActivity.this.userInfo != null) {
                        TakaIdActivity.this.userInfo.setTidCanModifyTime(updateIdResponseBean.getTidCanModify());
                        TakaIdActivity.this.userInfo.setTidUpdateTime(updateIdResponseBean.getTidUpdateTime());
                        TakaIdActivity.this.userInfo.setTidUpdateInterval(updateIdResponseBean.getUpdateInterval());
                        TakaIdActivity.this.userInfo.setTakaid(takaId);
                        UserManager.syncUserInfo(TakaIdActivity.this.userInfo);
                        new MeFragment.UserInfoRefresher().refresh();
                    }
                    TakaIdActivity.this.finish();
                } else if ("invalid_takaid".equals(status)) {
                    ToastUtils.showToast(R.string.error_exist_taka_id);
                } else {
                    ToastUtils.showToast(R.string.error_update_failed);
                }
            }

            @Override
            public void onError(int i, String str) {
                ToastUtils.showToast(R.string.error_update_failed);
            }
        });
    }

    private void checkTakaId() {
        // Shows the spinner in place of the clear and pass icons while the request runs; every
        // result branch below hides it again.
        this.clearIcon.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.passIcon.setVisibility(View.GONE);
        WelvilorApi.updateTakaId("check", this.idEditText.getText().toString().trim(), new BaseResultHandler<UpdateIdResponseBean>() {
            @Override
            public void onSuccess(UpdateIdResponseBean updateIdResponseBean) {
                String status;
                if (updateIdResponseBean != null) {
                    status = updateIdResponseBean.getStatus();
                } else {
                    status = "";
                }
                // The switch chooses a case by hashCode and then confirms with equals, so a
                // colliding string cannot select the wrong branch. match stays 65535 for any other
                // status, including the empty one from a null response.
                char match = 65535;
                switch (status.hashCode()) {
                    case 3548:
                        if (status.equals("ok")) {
                            match = 0;
                            break;
                        }
                        break;
                    case -934531685:
                        if (status.equals("repeat")) {
                            match = 1;
                            break;
                        }
                        break;
                    case -428228013:
                        if (status.equals("changed_recently")) {
                            match = 3;
                            break;
                        }
                        break;
                    case -155425754:
                        if (status.equals("invalid_takaid")) {
                            match = 2;
                            break;
                        }
                        break;
                }
                // "ok" shows the pass icon and enables next. "repeat" and "invalid_takaid" show an
                // error with a red border and disable next; "repeat" also lists suggestions.
                // "changed_recently" clears errors and enables next. Any other status clears
                // errors but keeps next disabled.
                if (match == 0) {
                    TakaIdActivity.this.clearIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.progressBar.setVisibility(View.GONE);
                    TakaIdActivity.this.passIcon.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.errorIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.errorText.setVisibility(View.GONE);
                    TakaIdActivity.this.nextButton.setEnabled(true);
                    TakaIdActivity.this.nextButton.setOnClickListener(TakaIdActivity.this);
                    TakaIdActivity.this.suggestList.setVisibility(View.GONE);
                    TakaIdActivity.this.idEditText.setBackgroundResource(R.drawable.edittext_bg_gray);
                } else if (match == 1) {
                    TakaIdActivity.this.clearIcon.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.progressBar.setVisibility(View.GONE);
                    TakaIdActivity.this.passIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.errorIcon.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.errorText.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.errorText.setText(R.string.error_repeat_taka_id);
                    TakaIdActivity.this.nextButton.setEnabled(false);
                    TakaIdActivity.this.nextButton.setOnClickListener(null);
                    // The response is non-null here, because "repeat" can only be read from a
                    // non-null response.
                    TakaIdActivity.this.showSuggestions(updateIdResponseBean.getSug());
                    TakaIdActivity.this.idEditText.setBackgroundResource(R.drawable.edittext_bg_red);
                } else if (match == 2) {
                    TakaIdActivity.this.clearIcon.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.progressBar.setVisibility(View.GONE);
                    TakaIdActivity.this.passIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.errorIcon.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.errorText.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.errorText.setText(R.string.error_invalid_taka_id);
                    TakaIdActivity.this.nextButton.setEnabled(false);
                    TakaIdActivity.this.nextButton.setOnClickListener(null);
                    TakaIdActivity.this.suggestList.setVisibility(View.GONE);
                    TakaIdActivity.this.idEditText.setBackgroundResource(R.drawable.edittext_bg_red);
                } else if (match != 3) {
                    TakaIdActivity.this.clearIcon.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.progressBar.setVisibility(View.GONE);
                    TakaIdActivity.this.passIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.errorIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.errorText.setVisibility(View.GONE);
                    TakaIdActivity.this.nextButton.setEnabled(false);
                    TakaIdActivity.this.nextButton.setOnClickListener(null);
                    TakaIdActivity.this.suggestList.setVisibility(View.GONE);
                    TakaIdActivity.this.idEditText.setBackgroundResource(R.drawable.edittext_bg_gray);
                } else {
                    TakaIdActivity.this.clearIcon.setVisibility(View.VISIBLE);
                    TakaIdActivity.this.progressBar.setVisibility(View.GONE);
                    TakaIdActivity.this.passIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.errorIcon.setVisibility(View.GONE);
                    TakaIdActivity.this.errorText.setVisibility(View.GONE);
                    TakaIdActivity.this.nextButton.setEnabled(true);
                    TakaIdActivity.this.nextButton.setOnClickListener(TakaIdActivity.this);
                    TakaIdActivity.this.suggestList.setVisibility(View.GONE);
                    TakaIdActivity.this.idEditText.setBackgroundResource(R.drawable.edittext_bg_gray);
                }
            }

            @Override
            public void onError(int i, String str) {
                // A failed request resets to a neutral state with no error text and next disabled,
                // until another edit starts a new check.
                TakaIdActivity.this.clearIcon.setVisibility(View.VISIBLE);
                TakaIdActivity.this.progressBar.setVisibility(View.GONE);
                TakaIdActivity.this.passIcon.setVisibility(View.GONE);
                TakaIdActivity.this.errorIcon.setVisibility(View.GONE);
                TakaIdActivity.this.errorText.setVisibility(View.GONE);
                TakaIdActivity.this.nextButton.setEnabled(false);
                TakaIdActivity.this.nextButton.setOnClickListener(null);
                TakaIdActivity.this.suggestList.setVisibility(View.GONE);
                TakaIdActivity.this.idEditText.setBackgroundResource(R.drawable.edittext_bg_gray);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The clear icon empties the field, which fires afterTextChanged; empty text fails
        // validateInput, so the invalid-ID error appears at once.
        int id = view.getId();
        if (id != R.id.iv_clear) {
            if (id == R.id.tv_next) {
                // A changed ID needs confirmation, and the dialog shows the update interval in
                // days; an unchanged ID is submitted directly. If originalId is null the trimmed
                // text never equals it, so the dialog is always shown.
                if (!this.idEditText.getText().toString().trim().equals(this.originalId)) {
                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertRedButtonTheme)
                            .setTitle(R.string.update_taka_id_question)
                            .setMessage(String.format(getString(R.string.taka_id_modify_days), Integer.valueOf(this.userInfo.getTidUpdateInterval())))
                            .setPositiveButton(R.string.update_id, (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                                TakaIdActivity.this.submitUpdate();
                            }).setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss()).show();
                    ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(getResources().getColor(R.color.gray_78));
                    return;
                }
                submitUpdate();
            }
        } else {
            this.idEditText.setText("");
        }
    }

    /**
     * Horizontal list of suggested IDs shown after a "repeat" result; tapping one puts it into the
     * field.
     */
    public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.SuggestViewHolder> {

        /**
         * Kept as passed in; getItemCount treats null as an empty list.
         */
        private List<String> items;

        public class SuggestViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            public SuggestViewHolder(View view) {
                super(view);
                this.textView = view.findViewById(R.id.text_view);
            }
        }

        public SuggestAdapter(List<String> list) {
            this.items = list;
        }

        @Override
        public void onBindViewHolder(SuggestViewHolder viewHolder, int i) {
            viewHolder.textView.setText(this.items.get(i));
            // setText fires the TextWatcher, so a picked suggestion is validated and re-checked
            // after the debounce just like typed text. The lambda uses the position given at bind
            // time.
            viewHolder.itemView.setOnClickListener(view -> {
                TakaIdActivity.this.idEditText.setText(SuggestAdapter.this.items.get(i));
                TakaIdActivity.this.idEditText.setSelection(TakaIdActivity.this.idEditText.getText().length());
            });
        }

        @Override
        public int getItemCount() {
            List<String> list = this.items;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public SuggestViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SuggestViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_suggest_id, viewGroup, false));
        }
    }

    /**
     * Builds a new adapter each time, replacing the old list. All existing item decorations are
     * removed first so that repeated "repeat" results do not stack spacing; the new decoration
     * uses 4dp and 12dp values.
     */
    private void showSuggestions(List<String> list) {
        this.suggestList.setVisibility(View.VISIBLE);
        SuggestAdapter suggestAdapter = new SuggestAdapter(list);
        this.suggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int dpToPx = ScreenUtils2.dpToPx(12.0f);
        int dpToPx2 = ScreenUtils2.dpToPx(4.0f);
        while (this.suggestList.getItemDecorationCount() > 0) {
            this.suggestList.removeItemDecorationAt(0);
        }
        this.suggestList.addItemDecoration(new SpacingItemDecoration(dpToPx2, 0, dpToPx2, 0, dpToPx, 0, dpToPx, 0));
        this.suggestList.setAdapter(suggestAdapter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no UserInfo the activity finishes before any layout is set, so the rest of the
        // class can assume userInfo is non-null.
        this.userInfo = UserManager.getUserInfo();
        if (this.userInfo == null) {
            finish();
            return;
        }
        long canEditTime = this.userInfo.getTidCanModifyTime();
        long currentTime = HttpClient.getServerTime();
        // Same lock condition as in initViews; the keyboard stays hidden because the field will be
        // disabled.
        if (canEditTime > 0 && canEditTime < currentTime) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // setContentView also runs BaseActivity.setupSwipeBack. The extras are read after it but
        // before initViews, which depends on actionType and originalId.
        setContentView(R.layout.activity_takatak_id);
        this.actionType = getIntent().getStringExtra("type");
        this.originalId = getIntent().getStringExtra("id");
        String from = getIntent().getStringExtra("from");
        String action = getIntent().getStringExtra("action");
        initViews();
    }

    /**
     * Opens the screen with a mode ("update" or "sign_up", as handled by initViews) and the
     * current ID, and tags the launch with FROM_NORMAL.
     */
    public static void start(Activity activity, String type, String id) {
        Intent intent = new Intent(activity, TakaIdActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("from", FROM_NORMAL);
        activity.startActivity(intent);
    }

    private static final String FROM_TC_VIDEO = "from_tc_video";
    private static final String FROM_NORMAL = "from_normal";

    /**
     * Same as start, but tags the launch with FROM_TC_VIDEO and also passes an "action" extra.
     */
    public static void startFromTcVideo(Activity activity, String type, String id, String action) {
        Intent intent = new Intent(activity, TakaIdActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("from", FROM_TC_VIDEO);
        intent.putExtra("action", action);
        activity.startActivity(intent);
    }
}
