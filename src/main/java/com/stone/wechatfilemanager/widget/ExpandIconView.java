/*
 * Draws a filled triangle that points right. It shows an expanded section by turning the whole
 * view 90 degrees, either animated or at once.
 */
package com.stone.wechatfilemanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A section's arrow: points right when collapsed (0) and down when expanded (1).
 */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    /**
     * Any state other than 1 gives 0 degrees. animate() rotates from the current angle, so
     * repeating the same state leaves the arrow where it is.
     */
    public void setState(int state, boolean animate) {
        float rotation = state == 1 ? 90f : 0f;
        if (animate) {
            animate().rotation(rotation);
        } else {
            setRotation(rotation);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path is rebuilt from the current size on every draw, so a resize needs no extra
        // handling. On a 40×40 view the points are (10,10), (30,20) and (10,30).
        path.reset();
        path.moveTo(w / 4f, h / 4f);
        path.lineTo(w * 3 / 4f, h / 2f);
        path.lineTo(w / 4f, h * 3 / 4f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
