/*
 * Shows a follow state as a compact button, switching between an icon-plus-text layout and a
 * single text view with a label and background set for each state. Attributes supply the text size
 * and whether the plus icon is shown; initViews builds the views, then leaves the button invisible
 * and disabled. setFollowState reveals it: it reapplies the text size, picks the visible view and
 * re-enables the button, except in the requesting state.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.welvilor.utils.ScreenUtils2;
import com.next.innovation.takatak.lite.R;

public class FollowButton extends FrameLayout implements View.OnClickListener {

    private LinearLayout followLayout;
    private ImageView plusIcon;
    private TextView iconFollowText;  //带有icon
    private TextView noIconFollowText; //不带icon
    private boolean showPlus;
    private int textSize;
    private Context context;
    private View root;
    /**
     * setViewsVisibility makes at most one entry visible and sets the rest to GONE.
     */
    private View[] stateViews;
    private TextView[] textViews;
    /**
     * Codes 1 to 5 select the states handled in setFollowState; other values are stored but change
     * no views.
     */
    private int followState;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FollowButton);
        int size = 12;
        // Index 1 is the text size attribute, defaulting to 12 px; index 0 is the plus-icon flag.
        int orginalSize = typedArray.getDimensionPixelOffset(1, size);
        showPlus = typedArray.getBoolean(0, false);
        // Stored in dp; applyTextSize passes this number to TextView.setTextSize, which reads it
        // as sp.
        textSize = ScreenUtils2.pxToDp(orginalSize);
        typedArray.recycle();
    }

    private void initViews() {
        // With a parent given, inflate attaches the layout and returns this view itself.
        root = LayoutInflater.from(context).inflate(R.layout.follow_button_layout, this);
        followLayout = root.findViewById(R.id.follow_layout);
        plusIcon = root.findViewById(R.id.iv_plus);
        iconFollowText = root.findViewById(R.id.tv_icon_follow);
        noIconFollowText = root.findViewById(R.id.tv_no_icon_follow);

        stateViews = new View[]{followLayout, noIconFollowText};
        textViews = new TextView[]{iconFollowText, noIconFollowText};

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) plusIcon.getLayoutParams();
        // The icon's right gap is half the text size, e.g. textSize 12 gives half of 12 dp
        // converted to pixels.
        int paddingRight = ScreenUtils2.dpToPx(textSize) / 2;
        layoutParams.rightMargin = paddingRight;
        plusIcon.setLayoutParams(layoutParams);
        plusIcon.setVisibility(showPlus ? VISIBLE : GONE);
        // setFollowState leaves the button visible and enabled, so the two calls after it are
        // needed for it to start hidden and disabled.
        setFollowState(1);
        setVisibility(INVISIBLE);
        setEnabled(false);
    }

    private void applyTextSize() {
        for (TextView view : textViews) {
            view.setTextSize(textSize);
        }
    }

    /**
     * Passing a view that is not in stateViews hides both entries.
     */
    private void setViewsVisibility(View v) {
        for (View view : stateViews) {
            if (view == v) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    public int getFollowState() {
        return followState;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 设置关注状态
     */
    public void setFollowState(int followState) {
        this.followState = followState;
        applyTextSize();
        // Enabled first so every state except 5 ends clickable; case 5 turns it back off.
        setEnabled(true);
        switch (followState) {
            case 1:
                setViewsVisibility(followLayout);
                break;
            case 2:
                setViewsVisibility(noIconFollowText);
                noIconFollowText.setText(R.string.following);
                noIconFollowText.setBackgroundResource(R.drawable.gray_solid_corner_bg);
                break;
            case 3:
                setViewsVisibility(noIconFollowText);
                noIconFollowText.setText(R.string.follow_back);
                noIconFollowText.setBackgroundResource(R.drawable.gradient_coner_btn_bg);
                break;
            case 4:
                setViewsVisibility(noIconFollowText);
                noIconFollowText.setText(R.string.friends);
                noIconFollowText.setBackgroundResource(R.drawable.gray_solid_corner_bg);
                break;
            case 5:
                setEnabled(false);
                setViewsVisibility(noIconFollowText);
                noIconFollowText.setText(R.string.requesting);
                noIconFollowText.setBackgroundResource(R.drawable.gray_solid_corner_bg);
                break;
            default:
                break;
        }
        setVisibility(VISIBLE);
    }

}
