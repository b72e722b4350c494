/*
 * Shows a tri-state selection box as a solid colour. A tap only moves between none and all, so
 * state 1 (some) can only come from setCheckStatus.
 */
package com.stone.wechatfilemanager.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three-state box: 0 none, 1 some, 2 all, shown as grey, orange and green. A tap sets 2, or 0 when
 * it already was 2, before the click listener runs.
 */
public class CustomCheckBox extends View {
    private static final int[] COLORS = {Color.LTGRAY, 0xFFFFA000, 0xFF43A047};
    private int checkStatus;

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckStatus(0);
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    /**
     * checkStatus must be 0, 1 or 2. Any other value throws ArrayIndexOutOfBoundsException from
     * the COLORS lookup, after the field has already been set.
     */
    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
        setBackgroundColor(COLORS[checkStatus]);
    }

    @Override
    public boolean performClick() {
        // The state changes before super.performClick, so the click listener already sees the new
        // value. A tap on state 1 gives 2.
        setCheckStatus(checkStatus == 2 ? 0 : 2);
        return super.performClick();
    }
}
