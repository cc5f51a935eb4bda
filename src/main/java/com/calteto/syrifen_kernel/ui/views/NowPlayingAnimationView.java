/*
 * Makes one endlessly repeating animator on the first play and reuses it across pauses; it is
 * dropped when the view leaves the window.
 */
package com.calteto.syrifen_kernel.ui.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The toolbar's "now playing" icon: it pulses while the radio plays and holds still when paused.
 */
public class NowPlayingAnimationView extends AppCompatImageView {
    private ObjectAnimator animator;

    public NowPlayingAnimationView(Context context) {
        super(context);
    }

    public NowPlayingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NowPlayingAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playAnimation() {
        if (animator == null) {
            // Scale Y goes from 1 to 0.6 and alpha from 1 to 0.7 over 450 ms, and REVERSE plays it
            // back, so one full pulse takes 900 ms.
            animator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 0.6f),
                    PropertyValuesHolder.ofFloat(ALPHA, 1f, 0.7f));
            animator.setDuration(450);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // A paused animator resumes from where it stopped, and one already started is left alone,
        // so calling this again never restarts the pulse.
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pauseAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public boolean isAnimating() {
        // A paused animator counts as not animating.
        return animator != null && animator.isRunning() && !animator.isPaused();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // cancel ends the endless repeat, and clearing the field makes a later playAnimation,
            // after the view is attached again, build a new animator.
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
