/*
 * Lets the user draw up to four filled green rectangles by dragging down and to the right, with a
 * preview of the one in progress. onTouchEvent records the start on down, clamps the end to the
 * view's size on move and up, and on up stores a non-empty rectangle in list before zeroing the
 * points. onDraw paints every stored rectangle, then the preview unless all four points are zero.
 * setList, clearList and getList let callers replace, empty or read the stored rectangles.
 */
package com.velleno.vstream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomRectView extends View {
    /**
     * Start and latest touch point, truncated to whole pixels; all four at zero means no drag is
     * being previewed.
     */
    private int preX;
    private int preY;
    private int curX;
    private int curY;
    private int mParentWidth;
    private int mParentHeight;

    private List<MyRect> list = new ArrayList<>();

    public CustomRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mParentWidth = parent.getWidth();
            mParentHeight = parent.getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = (int) event.getX();
        curY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                preX = curX;
                preY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move left of or above the start returns without a redraw.
                if (curX >= preX && curY >= preY) {
                    // Only the right and bottom edges are clamped; e.g. a drag to x 1250 on a 1080
                    // px wide view ends at 1080.
                    if (curX > getWidth()) {
                        curX = getWidth();
                    }
                    if (curY > getHeight()) {
                        curY = getHeight();
                    }
                } else {
                    return true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // 加入list
                MyRect myRect = new MyRect();
                if (curX > getWidth()) {
                    curX = getWidth();
                }
                if (curY > getHeight()) {
                    curY = getHeight();
                }

                myRect.x0 = preX;
                myRect.x1 = curX;
                myRect.y0 = preY;
                myRect.y1 = curY;
                if (myRect.x0 <= myRect.x1 && myRect.y0 <= myRect.y1) {
                    // A rectangle needs positive width and height, so a tap with no movement is
                    // dropped, and a fifth rectangle is ignored once four are stored; the points
                    // are reset either way.
                    if (list.size() < 4 && myRect.x0 < myRect.x1 && myRect.y0 < myRect.y1) {
                        list.add(myRect);
                    }
                } else {
                    return true;
                }
                // Zeroing the points ends the preview, since onDraw skips it when all four are
                // zero.
                preX = 0;
                preY = 0;
                curX = 0;
                curY = 0;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        if (list.size() > 0) {
            drawRects(list, canvas, paint);
        }
        if (preX == 0 && preY == 0 && curX == 0 && curY == 0) {
            return;
        }
        canvas.drawRect(preX, preY, curX, curY, paint);
        // Logs the preview coordinates at error level on every redraw during a drag.
        Log.e("dev_", preX + ":" + preY + ":" + curX + ":" + curY);
    }

    private void drawRects(List<MyRect> list, Canvas canvas, Paint paint) {
        for (int i = 0; i < list.size(); i++) {
            MyRect rect = list.get(i);
            canvas.drawRect(rect.x0, rect.y0, rect.x1, rect.y1, paint);
        }
    }

    public static class MyRect {
        public int x0;
        public int x1;
        public int y0;
        public int y1;
    }

    /**
     * Replaces the stored rectangles with the given ones; the four-rectangle cap applies only to
     * touches, not here.
     */
    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    public List<MyRect> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
        invalidate();
    }
}
