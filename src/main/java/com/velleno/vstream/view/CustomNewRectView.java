/*
 * Lets the user pick cells on a fixed 16 by 12 grid by dragging, and draws the grid with the
 * chosen cells filled. onMeasure sizes each cell from the parent's size, or from the view's own
 * size when the parent has none yet. onTouchEvent maps the drag's start and current points to a
 * cell range through calculateByTouch and adds every cell in it to dateSet through array2Set.
 * onDraw draws the grid lines, then one filled cell per dateSet entry. clearSet, putAllSet and
 * setDateSet replace the selection, and getDateSet hands the live set to callers.
 */
package com.velleno.vstream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomNewRectView extends View {
    /**
     * Point where the current gesture went down, in view pixels; it stays fixed until the next
     * ACTION_DOWN.
     */
    private float preX;
    private float preY;
    private float curX;
    private float curY;
    /**
     * Parent size read during measure; when positive it takes priority over the view's own size,
     * for the cell size and for the grid lines.
     */
    private int mParentWidth;
    private int mParentHeight;
    private int mWidth;
    private int mHeight;
    /**
     * Size of one cell in pixels, e.g. a 1600 by 1200 parent gives 100 by 100; zero until a
     * measure sees a positive size.
     */
    private float intervalX;
    private float intervalY;
    private int[] indexArray;
    /**
     * The grid has 16 columns and 12 rows, 192 cells in all, with column indices 0 to 15 and row
     * indices 0 to 11.
     */
    private static final int X_COUNT = 16;
    private static final int Y_COUNT = 12;
    /**
     * While this is false onDraw shows the grid but no cells; the first ACTION_DOWN or setDateSet
     * sets it, and nothing here clears it.
     */
    private boolean canDrawRect = false;

    private List<MyRect> list = new ArrayList<>();
    private List<String> listDate = new ArrayList<>();
    private Map<String, String> tmpMap = new HashMap<>();

    /**
     * Selected cells in grid coordinates; the set relies on XYLocation equality, so dragging over
     * a cell again adds no duplicate.
     */
    private Set<XYLocation> dateSet = new HashSet<>();

    public CustomNewRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's size comes from its last layout and may still be zero on the first pass, so
        // the view's own measured size serves as the fallback below.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mParentWidth = parent.getWidth();
            mParentHeight = parent.getHeight();
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (mParentWidth > 0 && mParentHeight > 0) {
            intervalX = (float) mParentWidth / X_COUNT;
            intervalY = (float) mParentHeight / Y_COUNT;
            postInvalidate();
        } else if (mWidth > 0 && mHeight > 0) {
            intervalX = (float) mWidth / X_COUNT;
            intervalY = (float) mHeight / Y_COUNT;
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = event.getX();
        curY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                canDrawRect = true;
                preX = curX;
                preY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only drags that go right and down select cells; cells added on earlier moves
                // stay selected when the finger moves back, since nothing is removed.
                if (curX >= preX && curY >= preY) {
                    int[] numArray = calculateByTouch(preX, preY, curX, curY);
                    array2Set(numArray);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // small backward drifts are treated as no movement
                if (curX < preX && preX - curX <= DELTA) {
                    curX = preX;
                }
                if (curY < preY && preY - curY <= DELTA) {
                    curY = preY;
                }
                if (curX >= preX && curY >= preY) {
                    int[] numArray = calculateByTouch(preX, preY, curX, curY);
                    array2Set(numArray);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#9571c297"));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        if (mParentWidth > 0 && mParentHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                float x = intervalX * i;
                canvas.drawLine(x, 0, x, mParentHeight, paint);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                float y = intervalY * i;
                canvas.drawLine(0, y, mParentWidth, y, paint);
            }
            for (XYLocation xyl : dateSet) {
                // Each cell is passed as {x, y, x, y}, which drawRectByArray reads as a one-cell
                // rectangle; e.g. cell (2,3) with 100 px cells fills 200 to 300 across and 300 to
                // 400 down.
                drawRectByArray(canvas, paint, new int[]{xyl.indexX, xyl.indexY, xyl.indexX, xyl.indexY}, canDrawRect);
            }
        } else if (mWidth > 0 && mHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                float x = intervalX * i;
                canvas.drawLine(x, 0, x, mHeight, paint);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                float y = intervalY * i;
                canvas.drawLine(0, y, mWidth, y, paint);
            }
            for (XYLocation xyl : dateSet) {
                drawRectByArray(canvas, paint, new int[]{xyl.indexX, xyl.indexY, xyl.indexX, xyl.indexY}, canDrawRect);
            }
        }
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

    public static class XYLocation {
        public int indexX;
        public int indexY;

        public XYLocation(int x, int y) {
            indexX = x;
            indexY = y;
        }

        @Override
        public int hashCode() {
            // Cells (2,3) and (3,2) both hash to 3*4*1234 = 14808, and equals still tells them
            // apart; equal cells have equal indices, so they always share a hash.
            return (indexX + 1) * (indexY + 1) * 1234;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (obj instanceof XYLocation) {
                XYLocation xyLocation = (XYLocation) obj;
                return indexX == xyLocation.indexX && indexY == xyLocation.indexY;
            }
            return false;
        }
    }

    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    public List<MyRect> getList() {
        return list;
    }

    public void clearSet() {
        dateSet.clear();
        invalidate();
    }

    /**
     * Selects all 192 cells, replacing any earlier selection; they appear only once canDrawRect is
     * true.
     */
    public void putAllSet() {
        dateSet.clear();
        for (int i = 0; i < X_COUNT; i++) {
            for (int j = 0; j < Y_COUNT; j++) {
                dateSet.add(new XYLocation(i, j));
            }
        }
        invalidate();
    }

    /**
     * Returns cell indices as {startX, endX, startY, endY}. Columns exclude their left edge, so x
     * = 200 with 100 px columns gives column 1; rows include both edges and the later row wins, so
     * y = 100 with 50 px rows gives row 2. A point past the right or bottom edge gives the last
     * column or row; any other point outside every cell keeps index 0.
     */
    private int[] calculateByTouch(float preX, float preY, float curX, float curY) {
        int touchStartIndexX = 0;
        int touchEndIndexX = 0;
        int touchStartIndexY = 0;
        int touchEndIndexY = 0;
        // With no positive size from either source the cell sizes are not usable, so every index
        // stays 0 and a forward drag selects only cell (0,0).
        if (mParentWidth <= 0 || mParentHeight <= 0) {
            if (mWidth <= 0 || mHeight <= 0) {
                return new int[]{touchStartIndexX, touchEndIndexX, touchStartIndexY, touchEndIndexY};
            }
        }
        for (int i = 0; i < X_COUNT; i++) {
            if (preX > intervalX * i && preX <= intervalX * (i + 1)) {
                touchStartIndexX = i;
            }
            if (curX > intervalX * i && (curX <= intervalX * (i + 1) || i == X_COUNT - 1)) {
                touchEndIndexX = i;
            }
        }
        for (int i = 0; i < Y_COUNT; i++) {
            if (preY >= intervalY * i && preY <= intervalY * (i + 1)) {
                touchStartIndexY = i;
            }
            if (curY >= intervalY * i && (curY <= intervalY * (i + 1) || i == Y_COUNT - 1)) {
                touchEndIndexY = i;
            }
        }
        return new int[]{touchStartIndexX, touchEndIndexX, touchStartIndexY, touchEndIndexY};
    }

    private static final int DELTA = 5;

    /**
     * Expects the array as {startX, startY, endX, endY}, unlike the {startX, endX, startY, endY}
     * from calculateByTouch, and fills from the start cell's top-left corner to the end cell's
     * bottom-right; does nothing while canDrawRect is false.
     */
    private void drawRectByArray(Canvas canvas, Paint paint, int[] array, boolean canDrawRect) {
        if (!canDrawRect) {
            return;
        }
        float ix0 = array[0] * intervalX;
        float ix1 = (array[2] + 1) * intervalX;
        float iy0 = array[1] * intervalY;
        float iy1 = (array[3] + 1) * intervalY;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(ix0, iy0, ix1, iy1, paint);
    }

    private void array2List(int[] array) {
        judgeRect(array);
        for (int i = 0; i < listDate.size(); i++) {
            if (i == array[2]) {
                int ind3 = array[3];
            }
        }
    }

    private int[] judgeRect(int[] array) {
        int array0 = array[0];
        int array1 = array[1];
        int array2 = array[2];
        int array3 = array[3];
        return new int[]{array0, array0 > array1 ? array0 : array1, array2, array2};
    }

    /**
     * Adds every cell in the inclusive column range array[0] to array[1] crossed with the row
     * range array[2] to array[3], with the same result in all four branches; e.g. {1,2,0,1} adds
     * (1,0), (1,1), (2,0) and (2,1), and a range whose end is below its start adds nothing.
     */
    private void array2Set(int[] array) {
        int array0 = array[0];
        int array1 = array[1];
        int array2 = array[2];
        int array3 = array[3];
        if (array0 == array1 && array2 == array3) {
            dateSet.add(new XYLocation(array0, array2));
        } else if (array0 == array1 && array2 != array3) {
            for (int h = array2; h <= array3; h++) {
                dateSet.add(new XYLocation(array0, h));
            }
        } else if (array0 != array1 && array2 == array3) {
            for (int w = array0; w <= array1; w++) {
                dateSet.add(new XYLocation(w, array2));
            }
        } else {
            for (int w = array0; w <= array1; w++) {
                for (int h = array2; h <= array3; h++) {
                    dateSet.add(new XYLocation(w, h));
                }
            }
        }
    }

    /**
     * Copies the given cells into the view's own set, so later additions to or removals from the
     * argument do not reach it, and turns cell drawing on.
     */
    public void setDateSet(Set<XYLocation> set) {
        canDrawRect = true;
        dateSet.clear();
        dateSet.addAll(set);
        invalidate();
    }

    /**
     * Returns the live set, not a copy; changes made through it show at the next redraw.
     */
    public Set<XYLocation> getDateSet() {
        return dateSet;
    }
}
