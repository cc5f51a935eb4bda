/*
 * Draws a circular progress ring centred in the view: a faint full circle as the track, with a
 * round-capped arc on top of it. The arc starts at the top and runs clockwise for progressAngle
 * degrees. The ring's size and stroke width are worked out again on every draw from the view's
 * current width and height. Because of that, only the angle and the colour are kept between draws.
 * Both setters redraw right away.
 */
package com.calteto.syrifen_kernel.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around the station logo. Its arc shows progressAngle degrees (0..360) from the top,
 * clockwise, in the progress colour over a faint track; the screen animates it while playing.
 */
public class LogoView extends View {

    /** The ring's width across, as a part of the view's smaller side. */
    public static final float LOGO_SIZE_PERCENTAGE = 0.8f;
    /**
     * The stroke width as a part of the ring's width, but never thinner than 2 px.
     */
    private static final float STROKE_PERCENTAGE = 0.03f;
    /** The height asked for when the parent leaves it open, as a part of the width. */
    private static final float HEIGHT_PERCENTAGE = 0.9f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * Always kept within 0..360 by setProgressAngle.
     */
    private int progressAngle;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.argb(70, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressAngle(int angle) {
        // Out-of-range values are clamped, not rejected: -20 becomes 0 and 400 becomes 360.
        progressAngle = Math.max(0, Math.min(360, angle));
        invalidate();
    }

    public int getProgressAngle() {
        return progressAngle;
    }

    /**
     * Without an exact height the view is tall enough for a ring as wide as LOGO_SIZE_PERCENTAGE
     * of its width, which the screen sizes the logo inside it by.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An exact height is used as given. Otherwise the view asks for 90% of its width, capped
        // by the parent: a 400 px width wants 360 px, and an AT_MOST limit of 300 gives 300.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize((int) (width * HEIGHT_PERCENTAGE), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For a 500 by 450 view, the diameter is 0.8 * 450 = 360, the stroke is 10.8 and the path
        // radius is 174.6. The stroke is centred on the path, so the ring's outer edge lands
        // exactly at 180, half the diameter.
        float diameter = LOGO_SIZE_PERCENTAGE * Math.min(width, height);
        float stroke = Math.max(2f, diameter * STROKE_PERCENTAGE);
        float radius = (diameter - stroke) / 2f;
        float cx = width / 2f;
        float cy = height / 2f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ringBounds, trackPaint);
        // At 0 only the track shows. At 360 the arc closes the full circle over it.
        if (progressAngle > 0) {
            canvas.drawArc(ringBounds, -90f, progressAngle, false, progressPaint);
        }
    }
}
