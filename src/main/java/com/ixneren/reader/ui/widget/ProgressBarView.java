package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iwanvi.common.utils.DensityUtil;

/**
 * A rounded bar filled to the progress (0 to 1), with a text such as "5/10分钟" on it.
 */
public class ProgressBarView extends View {

    private String text = "";
    private float progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#e0f4ff"));
        fillPaint.setColor(Color.parseColor("#53c4ff"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(DensityUtil.dpToPx(context, 11));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, trackPaint);
        rect.set(0, 0, getWidth() * progress, getHeight());
        canvas.drawRoundRect(rect, r, r, fillPaint);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
