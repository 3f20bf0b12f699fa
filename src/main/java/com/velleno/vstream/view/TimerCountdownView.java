/*
 * Keeps the total and the remaining seconds. tick, posted on the view's handler, takes one second
 * off the remainder each second, redraws and notifies the listeners until the remainder reaches
 * zero. onDraw paints a full grey ring and a blue arc from the top whose sweep is the remaining
 * share of 360 degrees. setMaxTime must come before updateView, which resets the remainder and
 * schedules the first tick.
 */
package com.velleno.vstream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring that empties as a countdown runs. updateView() starts it; each second the listeners get
 * the seconds left as text, and onTimeArrive(true) when it ends. It stops when taken off the screen.
 */
public class TimerCountdownView extends View {

    public interface CountdownTimerListener {
        void onCountDown(String data);

        void onTimeArrive(boolean isEnd);
    }

    private final List<CountdownTimerListener> listeners = new ArrayList<CountdownTimerListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxSeconds;
    private int leftSeconds;

    /**
     * Runs on the UI thread. The first run comes one second after updateView, so listeners never
     * hear the full time; e.g. 2 minutes report "119s" first and "0s" last.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            leftSeconds--;
            invalidate();
            for (CountdownTimerListener l : listeners) {
                l.onCountDown(leftSeconds + "s");
            }
            // At zero no further tick is posted; with a maximum of 0 the first tick goes to -1,
            // reports "-1s" and ends at once.
            if (leftSeconds > 0) {
                postDelayed(this, 1000);
            } else {
                for (CountdownTimerListener l : listeners) {
                    l.onTimeArrive(true);
                }
            }
        }
    };

    public TimerCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** The length of the countdown in minutes. */
    public void setMaxTime(double minutes) {
        // Rounds to whole seconds, e.g. 0.5 gives 30 and 1.01 gives 61 (60.6 rounded); nothing is
        // redrawn or started here.
        maxSeconds = (int) Math.round(minutes * 60);
        leftSeconds = maxSeconds;
    }

    /** Starts (or restarts) the countdown from the full time. */
    public void updateView() {
        // Removing the pending tick first keeps a restart from running two ticks a second.
        removeCallbacks(tick);
        leftSeconds = maxSeconds;
        invalidate();
        postDelayed(tick, 1000);
    }

    public void addCountdownTimerListener(CountdownTimerListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending tick, so no listener hears from a detached view; reattaching does
        // not resume the countdown.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDisplayMetrics().density * 4;
        paint.setStrokeWidth(stroke);
        // Inset by a full stroke width on every side, so the half of the stroke that lies outside
        // the path stays inside the view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (maxSeconds > 0) {
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            // The sweep is proportional to the seconds left, e.g. 30 of 120 gives 90 degrees,
            // drawn clockwise from the top.
            canvas.drawArc(oval, -90, 360f * leftSeconds / maxSeconds, false, paint);
        }
    }
}
