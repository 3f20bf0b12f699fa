package com.velleno.vstream.view.viewinterface;

import com.velleno.vstream.view.WheelView;

/**
 * Told when a wheel's current item changes (item indexes).
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
