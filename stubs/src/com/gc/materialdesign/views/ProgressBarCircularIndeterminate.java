// Stand-in for MaterialDesign's ProgressBarCircularIndeterminate: a still arc of a circle,
// shown and hidden by the app while it loads.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Strokes a fixed three-quarter arc, centred and inset by its stroke width, and never animates it,
 * unlike the library's spinner, which keeps turning.
 */
public class ProgressBarCircularIndeterminate extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF1E88E5);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    // 48dp square unless the layout says otherwise.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()) - 2 * paint.getStrokeWidth();
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        oval.set(left, top, left + side, top + side);
        canvas.drawArc(oval, -90, 270, false, paint);
    }
}
