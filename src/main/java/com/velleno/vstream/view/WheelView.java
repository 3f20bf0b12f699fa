/*
 * Holds the selected index and a drag offset in pixels. Touch moves add to the offset, and each
 * time it passes half an item height the selection steps by one, so the rows follow the finger.
 * Items come from a WheelAdapter, each row is twice TEXT_SIZE tall, and the view measures itself
 * to fit the widest item, the label and visibleItems rows. Every change of selection, from code or
 * from a drag, goes through setCurrentItem, and only setCurrentItem notifies the changing
 * listeners.
 */
package com.velleno.vstream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;
import com.velleno.vstream.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items that the user drags up and down; the middle one is the current item.
 * A cyclic wheel runs round: past the last item comes the first, and setCurrentItem wraps any index.
 */
public class WheelView extends View {

    /** Text size in pixels; callers may set it after the adapter. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    /**
     * Starts at 0; setAdapter pulls it back to the last item when the new adapter is shorter.
     */
    private int currentItem;
    private boolean cyclic;
    private String label;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far the drag in progress shifts the rows; after each move it lies within half an item
     * height, and it is reset to 0 when the finger lifts.
     */
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 sp in pixels, e.g. 32 px at a scaled density of 2, which makes each row 64 px tall.
        TEXT_SIZE = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemCount();
        // Clamps through setCurrentItem, so listeners hear of the change; with an empty adapter
        // the index is left as it is.
        if (count > 0 && currentItem >= count) {
            setCurrentItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo keeps the result non-negative, e.g. with 12 items -1 gives 11 and
            // 13 gives 1; a non-cyclic index out of range is ignored.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Setting the same index again notifies nobody; listeners get the old and the new index
        // after currentItem has already changed.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    protected int getItemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    protected String getItemText(int index) {
        // Only called with indexes below getItemCount(), which is 0 without an adapter, so adapter
        // is set whenever this runs.
        return adapter.getItem(index);
    }

    private int getItemHeight() {
        return TEXT_SIZE * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(TEXT_SIZE);
        float textWidth = 0;
        for (int i = 0; i < getItemCount(); i++) {
            textWidth = Math.max(textWidth, paint.measureText(getItemText(i)));
        }
        if (label != null) {
            // Room for the label width on both sides keeps the item text centred while the label
            // sits to its right, plus one TEXT_SIZE of spacing.
            textWidth += 2 * paint.measureText(label) + TEXT_SIZE;
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + TEXT_SIZE;
        // E.g. 5 visible rows of 64 px make 320 px plus padding; resolveSize then keeps to an
        // EXACTLY or AT_MOST limit from the parent.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        paint.setTextSize(TEXT_SIZE);
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setColor(Color.rgb(0xE3, 0xF2, 0xFD));
        // A highlight band behind the middle row, which holds the current item.
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // ascent is negative, so this is the distance from the baseline to the text's vertical
        // middle; subtracting it centres each line on its row.
        float baseline = (paint.descent() + paint.ascent()) / 2f;
        // One extra row above and below the visible ones, so a row sliding in during a drag is
        // already drawn; e.g. 5 visible items draw i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Row i sits i item heights from the centre, shifted by the current drag offset.
            canvas.drawText(getItemText(index), centerX, centerY + i * itemHeight + offset - baseline, paint);
        }
        if (label != null) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            float textWidth = paint.measureText(getItemText(currentItem));
            // The label sits just right of the current item's text on the centre row and does not
            // move with the drag offset.
            canvas.drawText(label, centerX + textWidth / 2f + TEXT_SIZE / 4f, centerY - baseline, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemCount();
        if (count == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over a drag that starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the movement since the last event.
                offset += event.getY() - lastY;
                lastY = event.getY();
                int itemHeight = getItemHeight();
                // Dragging down brings the earlier items to the middle.
                while (offset > itemHeight / 2f) {
                    // A non-cyclic wheel at its first item drops the offset instead of stepping,
                    // so it cannot be dragged past either end.
                    if (!cyclic && currentItem == 0) {
                        offset = 0;
                        break;
                    }
                    offset -= itemHeight;
                    // E.g. with 64 px rows, a 100 px drag down steps once (100 > 32, leaving 36)
                    // and again (36 > 32, leaving -28).
                    setCurrentItem(currentItem - 1);
                }
                while (offset < -itemHeight / 2f) {
                    if (!cyclic && currentItem == count - 1) {
                        offset = 0;
                        break;
                    }
                    offset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger snaps the rows back to their grid with no animation; the
                // selection stays where the drag left it.
                offset = 0;
                invalidate();
                break;
        }
        // Consumes every event while there are items, so the view keeps getting the MOVE and UP
        // events of its own gesture.
        return true;
    }
}
