/*
 * Draws a dark disc with a lighter hole in its middle and lays one icon per action on a ring
 * between the hole and the edge. The first icon sits at the top and the rest follow clockwise at
 * equal angles. Each icon carries its action string as its tag, and a click passes that string to
 * the listener. onMeasure makes the view square and stores that side in mRadius. onLayout and
 * onDraw both read mRadius, so they depend on a measure pass having run first.
 */
package com.calteto.syrifen_kernel.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;

/**
 * The wheel of station actions: one icon per item, evenly spread on a ring around the centre,
 * where the screen puts its own centre button. getRadius() is the wheel's full width (the ring
 * is drawn with half of it), as the screen places the wheel by it.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void onItemClick(View view, String action);
    }

    /** Part of the half width at which the icons' centres sit. */
    private static final float ITEM_RING = 0.72f;
    /** Icon size as a part of the full width. */
    private static final float ITEM_SIZE = 0.15f;
    /** The hole left for the centre button, as a part of the half width. */
    private static final float CENTER_HOLE = 0.36f;

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRadius;
    private OnMenuItemClickListener mListener;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelPaint.setColor(Color.argb(230, 20, 20, 20));
        holePaint.setColor(Color.argb(255, 60, 60, 60));
        setPadding(0, 0, 0, 0);
    }

    /**
     * One icon per entry, in the map's order; the value is the action handed to the listener.
     */
    public void setMenuItemsImages(Map<Integer, String> items) {
        // Clearing the old icons first means a second call replaces the wheel instead of adding to
        // it.
        removeAllViews();
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.getKey());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setContentDescription(item.getValue());
            icon.setTag(item.getValue());
            // The listener is read when the click happens, so it may be set before or after the
            // items. A click made while no listener is set is dropped.
            icon.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(v, (String) v.getTag());
                }
            });
            addView(icon);
        }
        requestLayout();
        invalidate();
    }

    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    /** The wheel's width: the distance across, which the screen centres on its controls. */
    public int getRadius() {
        return mRadius;
    }

    /** The angle between two neighbouring items. */
    public float getAngleDelay() {
        int count = getChildCount();
        // With no items the result is 0 rather than a division by zero. For example, 4 items give
        // 90 degrees and 5 give 72.
        return count == 0 ? 0 : 360f / count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // The view is square. If the parent leaves one side open, the other side decides the size.
        // If both sides are bounded, the smaller one wins, so 600 by 400 gives 400.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        // mRadius holds the full side, not half of it. onLayout and onDraw halve it themselves.
        mRadius = size;
        // Every icon is forced to the same exact square. At a side of 500, that is (int)(500 *
        // 0.15) = 75 px.
        int itemSize = (int) (size * ITEM_SIZE);
        int childSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // At a side of 500, the centre is 250 and the ring radius is 250 * 0.72 = 180. An icon
        // there spans 180 ± 37 px from the centre. That stays outside the 90 px hole (250 * 0.36)
        // and inside the 250 px edge.
        float center = mRadius / 2f;
        float ring = center * ITEM_RING;
        // An angle of -90 degrees points straight up. Because screen y grows downward, adding the
        // step moves clockwise, so 4 icons land at top, right, bottom and left.
        float angle = -90f;
        float step = getAngleDelay();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int half = child.getMeasuredWidth() / 2;
            double rad = Math.toRadians(angle);
            // The first icon at a side of 500 gets its centre at (250, 70) and its box at 213..287
            // across, 33..107 down. Its width comes from the integer half of 75.
            int cx = Math.round(center + (float) (ring * Math.cos(rad)));
            int cy = Math.round(center + (float) (ring * Math.sin(rad)));
            child.layout(cx - half, cy - half, cx + half, cy + half);
            angle += step;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = mRadius / 2f;
        // The disc fills the whole square because its radius is half the stored side.
        canvas.drawCircle(center, center, center, wheelPaint);
        canvas.drawCircle(center, center, center * CENTER_HOLE, holePaint);
    }
}
