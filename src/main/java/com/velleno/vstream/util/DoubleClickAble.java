/*
 * Debounces clicks with one static timestamp shared by all callers.
 */
package com.velleno.vstream.util;

public class DoubleClickAble {

    private static long lastClickTime;
    private final static int MIN_CLICK_DELAY_TIME = 500;

    public static boolean isFastDoubleClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        long tmp = (curClickTime - lastClickTime);
        // A call within 500 ms of the last accepted one returns true and doesn't move
        // lastClickTime; tmp <= 0 counts as accepted.
        if (tmp > 0 && tmp < MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }
        return flag;
    }
}
