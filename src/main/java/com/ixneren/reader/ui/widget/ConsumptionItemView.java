/*
 * A list row that draws a vertical connector line through the horizontal centre of its download
 * icon, under its child views. One segment runs from the row's top edge down to the icon's top and
 * is skipped when the row is marked as first; the other runs from the icon's bottom to the row's
 * bottom. The icon is found in onFinishInflate, so dispatchDraw needs the row to be inflated from
 * a layout that contains img_record_download.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TXTmfxs.singlebook.R;

/**
 * 消费记录条目
 */

public class ConsumptionItemView extends LinearLayout {

    /**
     * When true, the upper segment is not drawn, so the line starts at this row's icon instead of
     * the row's top edge.
     */
    private boolean frist;// 第一个
    private Context context;
    private WindowManager windowManager;
    private ImageView downloadIcon;

    private boolean ready;
    private Paint paint;

    public ConsumptionItemView(Context context) {
        this(context, null);
    }

    public ConsumptionItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumptionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
        // Redraws so the upper segment appears or disappears at once.
        invalidate();
    }


    private void init(Context context) {
        ready = true;
        paint = new Paint();
        // Opaque light grey line, 3 px wide, used for both segments.
        paint.setColor(0xffd9d9d9);
        paint.setStrokeWidth(3f);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        downloadIcon = ((ImageView) findViewById(R.id.img_record_download));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The icon's top is relative to its own parent, so the parent's top is added to give y in
        // this row's coordinates. For example, parent top 10 and icon top 8 put the segment's
        // lower end at y = 18.
        if (!frist) {
            // 绘制条目头部到ic顶部的直线
            canvas.drawLine(downloadIcon.getLeft() + downloadIcon.getWidth() / 2,
                    downloadIcon.getTop() + ((ViewGroup) downloadIcon.getParent()).getTop(),
                    downloadIcon.getLeft() + downloadIcon.getWidth() / 2, 0, paint);
        }

        // 绘制条目ic底部到item底部的直线
        canvas.drawLine(downloadIcon.getLeft() + downloadIcon.getWidth() / 2,
                downloadIcon.getTop() + downloadIcon.getHeight() + ((ViewGroup) downloadIcon.getParent()).getTop()
                , downloadIcon.getLeft() + downloadIcon.getWidth() / 2, getMeasuredHeight(), paint);
        // The children are drawn after the lines, so the icon paints over them.
        super.dispatchDraw(canvas);
    }
}
