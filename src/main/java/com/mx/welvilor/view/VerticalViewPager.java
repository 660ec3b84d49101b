package com.mx.welvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A ViewPager that pages vertically: touch events reach the ViewPager with x and y swapped, and
 * every page is moved from its horizontal slot to the vertical one before a page transformer set
 * by the caller runs.
 */
public class VerticalViewPager extends ViewPager {

    /**
     * Page events of this pager; positions are page indexes as in ViewPager.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /**
     * Runs after the page has been moved to its vertical slot; position as in ViewPager.
     */
    public interface PageTransformer extends ViewPager.PageTransformer {
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, null);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final ViewPager.PageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, (page, position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
            if (transformer != null) {
                transformer.transformPage(page, position);
            }
        }, pageLayerType);
    }

    /**
     * The object the adapter's instantiateItem returned for position, while that page is loaded;
     * null otherwise.
     */
    public Object getPageObject(int position) {
        try {
            Field itemsField = ViewPager.class.getDeclaredField("mItems");
            itemsField.setAccessible(true);
            for (Object info : (List<?>) itemsField.get(this)) {
                Field positionField = info.getClass().getDeclaredField("position");
                positionField.setAccessible(true);
                if (positionField.getInt(info) == position) {
                    Field objectField = info.getClass().getDeclaredField("object");
                    objectField.setAccessible(true);
                    return objectField.get(info);
                }
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return null;
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Back to the real coordinates for the children.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
