/*
 * Draws a row of evenly spaced dots centred in the view, one per page. The dot at index page is
 * orange and the rest are light grey. setPageInfo stores both numbers and asks for a redraw.
 */
package com.velleno.vstream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The live view's page dots: one dot a page, the current one lit.
 */
public class PageIndicatorsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int page;
    private int pages;

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** page counts from 0. */
    public void setPageInfo(int page, int pages) {
        this.page = page;
        this.pages = pages;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages nothing is drawn; a page outside 0..pages-1 leaves every dot grey.
        if (pages <= 0) {
            return;
        }
        // The radius is 3 dp but never more than half the height, and dot centres are four radii
        // apart; e.g. 3 pages at density 2 give radius 6, gap 24, and a first dot at (width - 48)
        // / 2.
        float radius = Math.min(getHeight() / 2f, getResources().getDisplayMetrics().density * 3);
        float gap = radius * 4;
        float x = (getWidth() - gap * (pages - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < pages; i++) {
            paint.setColor(i == page ? Color.rgb(0xFF, 0x98, 0x00) : Color.LTGRAY);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
