/*
 * Stand-in for com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar (the
 * round-corner-progress-bar library, which is not served here). A small view that draws its
 * progress (0 to 100) as a rounded bar over a rounded track. Only the members the app calls:
 * the inflation constructors and setProgress.
 */
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RoundCornerProgressBar extends View {
    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content height gets a thin bar instead of the whole parent.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                getResources().getDisplayMetrics()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(barHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float filled = width * progress / MAX;
        if (filled > 0) {
            rect.set(left, top, left + filled, top + height);
            float r = Math.min(radius, filled / 2f);
            canvas.drawRoundRect(rect, r, r, progressPaint);
        }
    }
}
