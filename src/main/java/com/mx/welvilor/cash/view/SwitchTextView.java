/*
 * Two-label toggle with a slider view that moves under the selected label. The constructor reads
 * styled attributes, inflates the layout, and applies only the attributes that were set. A click
 * goes through switchTo, which updates the selected state, runs the slide and fade animators, and
 * notifies the listener. selectTab does the same silently, but only once the view has been
 * measured. The animators are built lazily on the first switch, taking the slider's width at that
 * moment.
 */
package com.mx.welvilor.cash.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.next.innovation.takatak.lite.R;

public class SwitchTextView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private String leftLabel;
    private String rightLabel;

    private int textSize;
    private int textColor;

    private int containerBackground;
    private int tabBackground;

    /**
     * Starts at 0 to match initViews, which marks the left label selected.
     */
    private int selectedIndex = 0;//0 is left, 1 is right

   private View slider;

    private float sliderWidth;

    private TextView leftTextView;
    private TextView rightTextView;

    private ObjectAnimator toRightAnimator;
    private ObjectAnimator toLeftAnimator;

    private ObjectAnimator leftAlphaAnimator;
    private ObjectAnimator rightAlphaAnimator;

    private long animDuration = 200L;

    private SwitchListener listener;

    private int measuredWidth;

    public interface SwitchListener {

         void onTabSelected(int index);
    }

    public SwitchTextView(Context context) {
        this(context, null);
    }

    public SwitchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        // Indexes are positions in the R.styleable.LanguageSwitchView array, and -1 (0 for the
        // colour, as -1 is opaque white) stands for an unset value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LanguageSwitchView);
        try {
            // setTextSize with a plain number uses sp units, so the attribute value is read as sp.
            textSize = typedArray.getInt(5, -1);
            textColor = typedArray.getColor(4, 0);

            containerBackground = typedArray.getResourceId(0, -1);

            tabBackground = typedArray.getResourceId(3, -1);

            leftLabel = typedArray.getString(1);
            rightLabel = typedArray.getString(2);
        } finally {
            typedArray.recycle();
        }
    }

    private void initViews() {

        // Inflating with this as the root attaches the layout's children to this LinearLayout and
        // returns this view, so the background below is set on the switch itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.switch_textview_layout, this);
        leftTextView = inflate.findViewById(R.id.switch_view_left_checked);
        rightTextView = inflate.findViewById(R.id.switch_view_right_checked);
        slider = inflate.findViewById(R.id.switch_view_slider);

        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);

        // Only set values are applied, so the -1 defaults (0 for the colour) keep whatever the
        // inflated layout already sets.
        if (containerBackground > 0) {
            inflate.setBackground(ContextCompat.getDrawable(context, containerBackground));
        }

        if(textColor != 0){
            leftTextView.setTextColor(textColor);
            rightTextView.setTextColor(textColor);
        }

        if(textSize >0){
            leftTextView.setTextSize(textSize);
            rightTextView.setTextSize(textSize);
        }

        if(tabBackground >0){
            leftTextView.setBackground(ContextCompat.getDrawable(context, tabBackground));
            rightTextView.setBackground(ContextCompat.getDrawable(context, tabBackground));
        }

        if(textColor >0){
            leftTextView.setTextColor(textColor);
            rightTextView.setTextColor(textColor);
        }

        leftTextView.setSelected(true);
        rightTextView.setSelected(false);

        leftTextView.setText(leftLabel);
        rightTextView.setText(rightLabel);
    }

    @Override
    public void onClick(View v) {
        // Only the two labels register this listener, so any click that is not from the left label
        // selects the right one.
        int index = v == leftTextView ? 0 : 1;
        switchTo(index, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
    }

    private boolean switchTo(int index, boolean notify) {
        // Selecting the current tab returns false with no animation and no listener call, so
        // clicking the active label does nothing.
        if (index == selectedIndex) {
            return false;
        }

        // sliderWidth is captured once, when the animators are first built. A later change in the
        // slider's size does not change the slide distance.
        if (toLeftAnimator == null || toRightAnimator == null) {
            initAnimators();
        }
        selectedIndex = index;

        if (selectedIndex == 0) {
            leftTextView.setSelected(true);
            rightTextView.setSelected(false);
            // The slider slides from sliderWidth back to 0. Both labels then fade in from alpha 0
            // to 1, whichever side was chosen.
            toLeftAnimator.start();
            leftAlphaAnimator.start();
            rightAlphaAnimator.start();

        } else {
            leftTextView.setSelected(false);
            rightTextView.setSelected(true);
            toRightAnimator.start();
            leftAlphaAnimator.start();
            rightAlphaAnimator.start();
        }

        if (notify) {
            notifyListener(selectedIndex);
        }

        return true;
    }

    private void notifyListener(int selectedIndex) {
        if (listener != null) {
            listener.onTabSelected(selectedIndex);
        }
    }

    public void setSwitchViewListener(SwitchListener listener){
        this.listener = listener;
    }

    public boolean selectTab(int index) {
        // Returns false until onMeasure has recorded a positive width, so a caller selecting a tab
        // early must retry after layout.
        if (measuredWidth <= 0) {
            return false;
        }

        // Passing false means a programmatic selection never calls the listener.
        return switchTo(index, false);
    }

    private void initAnimators() {
        sliderWidth = slider.getWidth();

        // With a slider width of 150 px, moving right animates translationX from 0 to 150, and
        // moving left from 150 back to 0.
        toRightAnimator = createAnimator(slider, "translationX", 0f, sliderWidth);

        toLeftAnimator = createAnimator(slider, "translationX", sliderWidth, 0f);

        leftAlphaAnimator = createAnimator(leftTextView, "alpha", 0f, 1f);
        rightAlphaAnimator = createAnimator(rightTextView, "alpha", 0f, 1f);
    }

    private ObjectAnimator createAnimator(Object view, String propertyName, float... values) {
        // ofFloat with a property name drives the matching setter on the target, such as
        // setTranslationX or setAlpha, for 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, values);

        animator.setDuration(animDuration);

        return animator;
    }
}
