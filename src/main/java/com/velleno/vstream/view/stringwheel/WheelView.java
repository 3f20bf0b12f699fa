/*
 * Feeds a string list to the base wheel and sets it up in one chained sequence. The chain ends
 * with build(), which lays out and redraws the wheel with the new settings.
 */
package com.velleno.vstream.view.stringwheel;

import android.content.Context;
import android.util.AttributeSet;

import com.velleno.vstream.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings, set up in one chain: lists(..).fontSize(..).showCount(..).select(..).listener(..).build().
 */
public class WheelView extends com.velleno.vstream.view.WheelView {

    public interface OnWheelViewItemSelectListener {
        void onItemSelect(int index);
    }

    private List<String> lists = new ArrayList<String>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView lists(List<String> lists) {
        // Keeps the caller's list object itself, so later changes to that list show up at the next
        // redraw.
        this.lists = lists;
        return this;
    }

    /** Text size in pixels. */
    public WheelView fontSize(int size) {
        TEXT_SIZE = size;
        return this;
    }

    /** How many items show at once. */
    public WheelView showCount(int count) {
        setVisibleItems(count);
        return this;
    }

    public WheelView select(int index) {
        setCurrentItem(index);
        return this;
    }

    public WheelView listener(final OnWheelViewItemSelectListener listener) {
        // Each call adds another changing listener rather than replacing one, and only the new
        // index is passed on.
        addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
                listener.onItemSelect(newValue);
            }
        });
        return this;
    }

    public void build() {
        requestLayout();
        invalidate();
    }

    @Override
    protected int getItemCount() {
        return lists.size();
    }

    @Override
    protected String getItemText(int index) {
        // index must lie between 0 and lists.size() - 1.
        return lists.get(index);
    }
}
