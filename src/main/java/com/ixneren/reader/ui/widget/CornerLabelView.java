/*
 * Draws a coloured diagonal band with rotated text in a square view. Attributes read from XML set
 * the defaults for position, band size, colours, text and margin. onMeasure keeps the view square.
 * onSizeChanged derives the radius (half the side) and, when a fixed size is set, also resizes the
 * view's layout, band and text from that size. onDraw moves the origin to the centre, turns the
 * canvas 90° per position step, fills the band path, then turns a further 45° to draw the text.
 * setFixedSize only takes effect at the next measure and size change.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.TXTmfxs.singlebook.R;
import com.iwanvi.common.utils.DensityUtil;

public class CornerLabelView extends View {

    private static final String TAG = CornerLabelView.class.getSimpleName();

    private Context context;
    /**
     * Number of quarter turns applied in onDraw. Positions 1 and 2 also flip the text with a point
     * reflection so it is not drawn upside down.
     */
    private int cornerPosition;
    /**
     * The default band size is 40 dp converted to pixels. The band is measured along the top edge
     * from the corner.
     */
    private int labelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
            getResources().getDisplayMetrics());

    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
            getResources().getDisplayMetrics());

    private int textColor = 0xffffffff;

    private int fillColor = 0xffff0000;

    private String text;
    /**
     * -1 means no margin was given. Any negative value makes onDraw centre the text across the
     * band.
     */
    private int textMargin = -1;
    private Path path;
    private Paint fillPaint;
    private TextPaint textPaint;
    private Rect textBounds;
    /**
     * Half the side of the drawn square. onDraw uses it as its origin and as the limit of the
     * path.
     */
    private int radius;
    /**
     * When non-zero, this size overrides the measured size and the layout params, and band and
     * text sizes are derived from it.
     */
    private int fixedSize;// 固定的宽度
    /**
     * Horizontal shift of the drawing origin, so that a smaller fixed-size drawing sits at the
     * right edge of the measured square.
     */
    private int offset;// 偏移量


    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CornerLabelView, 0, 0);
        // Only attributes actually present in the XML are visited, so the field initialisers
        // remain as defaults for the rest.
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.CornerLabelView_clv_position) {
                cornerPosition = a.getInt(attr, 0);
            } else if (attr == R.styleable.CornerLabelView_clv_labelSize) {
                labelSize = a.getDimensionPixelSize(attr, labelSize);
            } else if (attr == R.styleable.CornerLabelView_clv_textSize) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.CornerLabelView_clv_textColor) {
                textColor = a.getColor(attr, textColor);
            } else if (attr == R.styleable.CornerLabelView_clv_text) {
                text = a.getString(attr);
            } else if (attr == R.styleable.CornerLabelView_clv_fillColor) {
                fillColor = a.getColor(attr, fillColor);
            } else if (attr == R.styleable.CornerLabelView_clv_textMargin) {
                textMargin = a.getDimensionPixelSize(attr, textMargin);
            }
        }
        a.recycle();
    }

    private void initPaints() {
        path = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super's result stands only when both specs are exact and equal; every other case below
        // replaces it with a square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A wrap_content width and height gives a side of twice the band size, e.g. a 40 dp band
        // gives an 80 dp square.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            // wrap_content case
            applyMeasuredSize(labelSize * 2);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // wrap_content case
            applyMeasuredSize(heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // wrap_content case
            applyMeasuredSize(widthSize);
        } else if (widthSize != heightSize) {
            // not square
            applyMeasuredSize(Math.min(widthSize, heightSize));
        }
    }

    private void applyMeasuredSize(int size) {
        // A non-zero fixedSize replaces whatever side was computed.
        if (fixedSize != 0) {
            size = MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(size, size);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fixedSize != 0) {
            // Example: a 100×100 view with fixedSize 60 gives offset 40 and radius 30, so onDraw
            // centres the drawing at (70, 30), against the right edge.
            offset = Math.min(w, h) - fixedSize;
            radius = fixedSize / 2;
            // 固定尺寸时贴父布局右侧显示，并按尺寸调整角标与文字大小
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fixedSize, fixedSize);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            // This requests a new layout at fixedSize × fixedSize, aligned to the parent's right
            // edge.
            setLayoutParams(lp);
            // A quarter of the square's diagonal: for fixedSize 60, sqrt(7200) ≈ 84.85 truncates
            // to 84, and 84 / 4 = 21 px.
            int deviation = (int) (Math.sqrt((Math.pow(fixedSize, 2)) + Math.pow(fixedSize, 2)))/4;
            // setLabelSize expects dp, so the pixels are converted back and 4 is added. At density
            // 2, 21 px becomes 10 dp, then 14 dp, which is 28 px.
            setLabelSize((int) DensityUtil.pxToDp(context, deviation)+4);
            // setTextSize expects sp, so dividing by the scaled density makes the final text size
            // come out close to deviation pixels.
            setTextSize((int) (deviation / DensityUtil.getScaledDensity(context)));
        } else {
            offset = 0;
            radius = Math.min(w, h) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The origin moves to the centre of the drawn square, shifted right by offset. The path
        // below is symmetric about this point, so each rotation moves it to a different corner.
        canvas.translate(radius + offset, radius);
        canvas.rotate(90 * cornerPosition);
        // This clamp changes the field itself, so a band larger than the square stays shrunk for
        // later draws.
        if (labelSize > radius * 2) {
            labelSize = radius * 2;
        }
        path.reset();
        // The path runs along the top edge for labelSize, then parallel to the main diagonal. With
        // radius 60 and labelSize 40 its vertices are (-60,-60), (-20,-60), (60,20) and (60,60).
        path.moveTo(-radius, -radius);
        path.lineTo(labelSize - radius, -radius);
        path.lineTo(radius, radius - labelSize);
        path.lineTo(radius, radius);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.rotate(45);
        // The band's width measured at right angles to the diagonal, labelSize/√2. For example, 40
        // gives 28.
        int labelMaxWidth = (int) (Math.sqrt(2) / 2 * labelSize);
        // ascent is negative, so this is the text height above the baseline minus the part below
        // it. It is used to centre the baseline in the band.
        int descent = (int) -(textPaint.ascent() + textPaint.descent());
        int textX, textY;

        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The text is centred on the rotated axis, which runs along the band.
            textX = -textBounds.width() / 2;

            if (textMargin >= 0) {
                if (cornerPosition == 1 || cornerPosition == 2) {
                    // For flipped positions, the baseline comes from the margin plus the ascent,
                    // but it is never placed nearer the band's far edge than the band's middle.
                    textY = labelMaxWidth - (textMargin - textPaint.ascent())
                            < (-descent + labelMaxWidth) / 2 ? -(-descent + labelMaxWidth) / 2 :
                            (int) -(labelMaxWidth - (textMargin - textPaint.ascent()));
                } else {

                    // The margin is kept between the font descent and half the space left in the
                    // band. Because textMargin is overwritten, the clamped value persists.
                    if (textMargin < textPaint.descent()) {
                        textMargin = (int) textPaint.descent();
                    }
                    if (textMargin > (labelMaxWidth - descent) / 2) {
                        textMargin = (labelMaxWidth - descent) / 2;
                    }
                    textY = -textMargin;
                }
            } else {
                // With no margin the band is capped at radius, a change that persists. The
                // baseline then sits midway: descent 10 and labelSize 40 give (int)(10 − 28.28) =
                // −18, halved to −9.
                if (labelSize > radius) {
                    labelSize = radius;
                }
                textY = (int) (descent + -(Math.sqrt(2) / 2 * labelSize)) / 2;
            }

            if (cornerPosition == 1 || cornerPosition == 2) {
                // At 135° or 225° the text would read upside down. The origin moves across the
                // band, then scale(-1,-1) turns the text half a turn so it reads upright.
                canvas.translate(0, (float) (-(Math.sqrt(2) / 2 * labelSize)));
                canvas.scale(-1, -1);
            }
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    /**
     * The argument is a colour resource id, not a colour value.
     */
    public CornerLabelView setFillColor(int colorRes) {
        fillColor = getResources().getColor(colorRes);
        fillPaint.setColor(fillColor);
        invalidate();
        return this;
    }

    /**
     * The argument is in dp and is stored in pixels. onDraw may later clamp it to the radius.
     */
    public CornerLabelView setLabelSize(int labelSize) {
        this.labelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelSize,
                getResources().getDisplayMetrics());
        invalidate();
        return this;
    }

    /**
     * The argument is in sp.
     */
    public CornerLabelView setTextSize(int textSizeSp) {
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        invalidate();
        return this;
    }

    public CornerLabelView setText(String text) {
        this.text = text;
        invalidate();
        return this;
    }

    /**
     * This only stores the size, with no relayout or redraw. The size is applied at the next
     * measure and size change.
     */
    public void setFixedSize(int size) {
        this.fixedSize = size;
    }
}
