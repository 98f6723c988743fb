/*
 * Keeps ancestors from intercepting touches on the view, yet returns false so the view still
 * handles each event.
 */
package com.lf.moneylock.lockscreen.view.utils;

import android.view.MotionEvent;
import android.view.View;

public class DisallowInterceptTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow Parents to intercept touch event.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

}
