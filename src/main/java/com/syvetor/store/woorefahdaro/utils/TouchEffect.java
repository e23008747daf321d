package com.syvetor.store.woorefahdaro.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed, so a touch shows; the touch still reaches its click listener.
 */
public class TouchEffect implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.6f;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1f);
                break;
        }
        return false;
    }
}
