/*
 * A TextView that can draw a horizontal strike line across its full width, after the normal text
 * drawing. The line sits at height/1.8, a little below the middle. Each setter changes the paint
 * or the flag and schedules a redraw with postInvalidate.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带删除线的文字
 */
public class DeleteLineTextView extends TextView{
    private Paint linePaint;
    private boolean lineVisible=false;
    public DeleteLineTextView(Context context) {
        super(context);
        initPaint ();
    }

    public DeleteLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint ();
    }

    public DeleteLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint ();
    }

    private void initPaint() {
        linePaint=new Paint ();
        // The default line is grey and 2 px wide, with round ends.
        linePaint.setColor (Color.parseColor ("#9E9E9E"));
        linePaint.setStrokeJoin (Paint.Join.ROUND);
        linePaint.setStrokeCap (Paint.Cap.ROUND);
        linePaint.setStrokeWidth (2);
    }
    /**
     * The string must be in a form Color.parseColor accepts, such as "#RRGGBB", or parseColor
     * throws IllegalArgumentException.
     */
    public void setColor(String color){
        linePaint.setColor (Color.parseColor (color));
        postInvalidate ();
    }
    /**
     * The weight is in pixels.
     */
    public void setWeight(int weight){
        linePaint.setStrokeWidth (weight);
        postInvalidate ();
    }
    public void setLineVisible(boolean visible){
        lineVisible=visible;
        postInvalidate ();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(lineVisible){
            float x=getWidth ();
            float y=getHeight ();

            // Example: a view 36 px high puts the line at y = 20 px.
            canvas.drawLine (0,y/1.8f,x,y/1.8f,linePaint);
        }
    }

}
