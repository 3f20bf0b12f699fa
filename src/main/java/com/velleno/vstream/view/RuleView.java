/*
 * A horizontal time ruler for scrubbing recorded video, centred on a "middle time" that the owner
 * sets through setMiddleTime and the user drags by touch. Each onDraw lazily sizes the scale, then
 * draws a centre marker, hour ticks with labels, a baseline, and coloured bars for the recordings
 * that fall inside the visible window. Dragging shifts middleTime by the scale's seconds-per-pixel
 * and redraws. While the time lies in [sTime, eTime), the listener is told the new position during
 * the drag and again on release.
 */
package com.velleno.vstream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.EntityConversionTime;
import com.velleno.vstream.model.RemoteFile;
import com.velleno.vstream.util.TimeUtils;

import java.util.List;

public class RuleView extends View {

    /**
     * Number of hours the ruler shows across the full view width.
     */
    private final static int NUM = 4;
    private Canvas mCanvas;
    private Paint mPaint;
    public int mViewWidth, mViewHeight;
    private long sTime = 0, eTime = 0;
    private OnTimeSeeklistener onTimeSeeklistener;
    private boolean isTouching = false;
    private float startX, endX;
    private List<RemoteFile> remoteFileList;

    /**
     * Both rects are reused on every draw rather than allocated inside onDraw.
     */
    private RectF rectF = new RectF();
    private RectF StartAndEndRectF = new RectF();
    public boolean isRecording = false;


    /**
     * Seconds per pixel; for a 1440 px wide view this is 14400 / 1440 = 10 s per pixel.
     */
    private double timePrecent;
    /**
     * Pixels per second, the inverse of timePrecent; 1440 / 14400 = 0.1 px per second for the same
     * width.
     */
    private double millsWidthPrecent;
    private String middleTime;

    private static final String RECORD_TIME = "time";
    private static final String RECORD_MANUAL = "manaul";
    private static final String RECORD_ALARM = "alarm";
    private static final String RECORD_MOTION = "motion";

    private static final String COLOR_PLAY_RECT = "#000000";
    private static final String COLOR_MOTION = "#ffffcc00";
    private static final String COLOR_MANUAL = "#71c297";
    private static final String COLOR_ALARM = "#FF4081";

    private Paint m_clearPaint = new Paint();

    /**
     * Resolved once from resources so drawing never has to look colours up.
     */
    private int m_middleLineResrouce;
    private int m_RuleDegResource;

    public RuleView(Context context, AttributeSet attr) {
        super(context, attr);
        middleTime = TimeUtils.long2String(System.currentTimeMillis());
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        m_middleLineResrouce = getResources().getColor(R.color.window_frame_selected_color);
        m_RuleDegResource = getResources().getColor(R.color.black);
    }


    private void clearView(Canvas canvas){
        canvas.drawPaint(m_clearPaint);
    }

    private void initData() {
        // Runs only on the first draw, so the sizes and scale factors are fixed from the first
        // layout. A width already stored in the public mViewWidth takes priority over getWidth().
        if (mPaint == null) {
            mPaint = new Paint();
            mViewHeight = getHeight();
            if (mViewWidth == 0) {
                mViewWidth = getWidth();
            }
            // the ruler spans NUM hours across the view width
            millsWidthPrecent = mViewWidth / (double) (60 * 60 * 4);
            timePrecent = (double) (60 * 60 * NUM) / (double) mViewWidth;
        }

    }

    private void drawView(Canvas canvas) {
        mCanvas = canvas;
        drawMiddleLine();
        drawRuleDeg();
    }

    /**
     * A start or end time of 0 turns off both the recording bars and seek callbacks; invalidate()
     * schedules a redraw with the new data.
     */
    public void setMiddleTime(String time, long startT, long endT, List<RemoteFile> remoteFiles) {
        middleTime = time;
        sTime = startT;
        eTime = endT;
        remoteFileList = remoteFiles;
        invalidate();


    }

    public long getMiddleTimeByLong() {
        long chooseTime = TimeUtils.string2long(middleTime);
        return chooseTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clearView(canvas);
        // initData must run before drawView because the drawing code uses mPaint and the scale
        // factors that it creates.
        initData();
        drawView(canvas);
        super.onDraw(canvas);
    }

    private void drawRuleDeg() {
        mPaint.setColor(m_RuleDegResource);
        mPaint.setTextSize(mViewHeight / 8);

        //根据当前时间画刻度线
        EntityConversionTime entityConversionTime = TimeUtils.getCurrentTimeEntity(middleTime);
        // For 10:15:30 this gives (60-15-1)*60 + (60-30) = 2670 seconds until 11:00, while
        // secondstoA9H gives 15*60+30 = 930 seconds since 10:00. At 0 seconds past the hour,
        // secondstoNextH is exactly 3600.
        int secondstoNextH = (60 - entityConversionTime.getMinute() - 1) * 60 + (60 - entityConversionTime.getSecond());
        int secondstoA9H = entityConversionTime.getMinute() * 60 + entityConversionTime.getSecond();
        int currentHour = entityConversionTime.getHourOfDay();

        // Four ticks are placed around the centre line: the previous hour, the current hour, the
        // next and the one after. With 0.1 px/s and 10:15:30 they sit 453, 93, 267 and 627 px from
        // the centre.
        drawLineText((float) ((mViewWidth / 2) - (secondstoA9H +3600) * millsWidthPrecent), currentHour-1);
        drawLineText((float) ((mViewWidth / 2) - (secondstoA9H) * millsWidthPrecent), currentHour);
        drawLineText((float) ((mViewWidth / 2) + (secondstoNextH) * millsWidthPrecent), currentHour + 1);
        drawLineText((float) ((mViewWidth / 2) + (secondstoNextH + 3600) * millsWidthPrecent), currentHour + 2);

        mCanvas.drawLine(0, mViewHeight * 2 / 3, mViewWidth, mViewHeight * 2 / 3, mPaint);

        if (sTime == 0 || eTime == 0) return;
        //画视频点
        long startSta = (long) (TimeUtils.string2long(middleTime) - timePrecent * (mViewWidth / 2) * 1000);
        long endSta = (long) (TimeUtils.string2long(middleTime) + timePrecent * (mViewWidth / 2) * 1000);
        if (remoteFileList != null && remoteFileList.size() > 0) {
            for (RemoteFile remoteFile : remoteFileList) {
                long remoteFileSta = remoteFile.getStartT();
                drawByStartAndEnd(startSta, endSta, remoteFileSta, remoteFile.getEndT(), remoteFile.recordType);

            }
        }

    }


    /**
     * There are two cases. A file that starts before the left edge but ends at or after it is
     * drawn from x = 0. A file that starts inside the window is drawn from its own offset. Files
     * wholly outside either case draw nothing. The /1000 is integer division, so offsets are cut
     * to whole seconds before scaling. The right edge may pass the view width.
     */
    private void drawByStartAndEnd(long startP, long endP, long start, long end, String recordType) {
        if (start >= startP - (end - start) && start < startP && end >= startP) {
            if (RECORD_MOTION.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RECORD_TIME.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MANUAL.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }

            StartAndEndRectF.left = 0;
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            StartAndEndRectF.right = (float) ((end - startP) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;

            mCanvas.drawRect(StartAndEndRectF, mPaint);
        } else if (start >= startP && start < endP) {
            if (RECORD_MOTION.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RECORD_TIME.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MANUAL.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }

            StartAndEndRectF.left = (float) ((start - startP) / 1000 * millsWidthPrecent);
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            StartAndEndRectF.right = (float) ((end - startP) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;

            mCanvas.drawRect(StartAndEndRectF, mPaint);
        }
    }


    private void drawLineText(float sp, int hour) {
        // The label sits in a 40 px wide box centred on the tick, between one third and one half
        // of the view height.
        rectF.left = (float) (sp - 20);
        rectF.top = mViewHeight / 3;
        rectF.right = (float) (sp + 20);
        rectF.bottom = mViewHeight / 2;
        // Wraps hours past midnight and the hour before midnight, so 24 becomes 0, 25 becomes 1
        // and -1 becomes 23.
        if(hour > 23){
            hour = hour - 24;
        }
        if(hour == -1) hour = 23;
        if (hour > 9) {
            drawCenterView(rectF, mCanvas, mPaint, hour + ":00");
        } else {
            drawCenterView(rectF, mCanvas, mPaint, "0" + hour + ":00");
        }
        // A 10 px tick rising from the baseline at two thirds of the height.
        mCanvas.drawLine(sp, mViewHeight * 2 / 3 - 10, sp, mViewHeight * 2 / 3, mPaint);
    }

    private void drawMiddleLine() {
        mPaint.setColor(m_middleLineResrouce);
        mPaint.setStrokeWidth(2);
        // A vertical line at the horizontal centre, inset 4 px from top and bottom. It marks the
        // position that middleTime refers to.
        mCanvas.drawLine(mViewWidth / 2, 4, mViewWidth / 2, mViewHeight - 4, mPaint);
    }


    private void drawCenterView(RectF rectF, Canvas canvas, Paint mPaint, String s) {
        Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        // fontMetricsInt.top is negative, so this centres the text's full height inside the box
        // and converts the box-relative offset into a baseline y coordinate.
        int baseline = (int) (rectF.top + (rectF.bottom - rectF.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        canvas.drawText(s, rectF.centerX(), baseline, mPaint);
    }

    private void drawTextTopMiddle(String s) {
        middleTime = s;
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mViewHeight / 6);
        RectF r2 = new RectF(0, 0, mViewWidth, mViewHeight / 3);
        drawCenterView(r2, mCanvas, mPaint, s);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While recording, every touch is consumed and the position cannot change.
        if (isRecording) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                startX = 0;
                endX = 0;
                if (sTime != 0 && eTime != 0) {
                    long time = TimeUtils.string2long(middleTime);
                    if (onTimeSeeklistener != null) {
                        // On release the final time is reported with isMove false, but only if it
                        // lies inside [sTime, eTime).
                        if (time >= sTime && time < eTime) {
                            onTimeSeeklistener.updatePlay(time, false);
                        }

                    }
                }
                isTouching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                // Dragging left gives a positive distance and moves time forward. At 10 s/px, a 5
                // px drag to the left adds 50 seconds to middleTime.
                float distance = startX - endX;
                if (distance != 0) {
                    middleTime = TimeUtils.long2String((long) (TimeUtils.string2long(middleTime) + timePrecent * distance * 1000));
                }
                invalidate();
                // Resetting startX to the current x makes each MOVE apply only the change since
                // the previous event.
                startX = event.getX();
                if (sTime == 0 || eTime == 0)
                    return true;
                long time = TimeUtils.string2long(middleTime);
                if (onTimeSeeklistener != null) {
                    if (time >= sTime && time < eTime) {
                        onTimeSeeklistener.updatePlay(time, true);
                    }

                }
                break;
        }
        return true;
    }

    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
        this.onTimeSeeklistener = onTimeSeeklistener;
    }

    public boolean getIsTouching() {
        return isTouching;
    }

    /**
     * Receives the scrubbed time as parsed by TimeUtils.string2long. isMove is true during a drag
     * and false on release.
     */
    public interface OnTimeSeeklistener {
        void updatePlay(long playTime, boolean isMove);

    }

}
