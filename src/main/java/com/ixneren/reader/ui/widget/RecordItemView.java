package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TXTmfxs.singlebook.R;

/**
 * 充值记录条目: a time line through the pay icon (img_pay_type, a direct child). The first row has
 * no line above the icon, a blank (last) row none below it.
 */
public class RecordItemView extends LinearLayout {

    private boolean frist;
    private boolean blank;
    private ImageView payIcon;
    private Paint paint;

    public RecordItemView(Context context) {
        this(context, null);
    }

    public RecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0xffd9d9d9);
        paint.setStrokeWidth(3f);
        setWillNotDraw(false);
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
        invalidate();
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        payIcon = (ImageView) findViewById(R.id.img_pay_type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float x = payIcon.getLeft() + payIcon.getWidth() / 2;
        int top = payIcon.getTop();
        if (!frist) {
            canvas.drawLine(x, 0, x, top, paint);
        }
        if (!blank) {
            canvas.drawLine(x, top + payIcon.getHeight(), x, getMeasuredHeight(), paint);
        }
        super.dispatchDraw(canvas);
    }
}
