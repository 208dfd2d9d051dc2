package com.TXTmfxs.singlebook;

/**
 * Attribute sets read by index in code (CornerLabelView): the generated styleable arrays, whose
 * attributes are named so that their order is the order of the indices the code uses.
 */
public final class Attrs {
    public static final class Styleable {
        /** 0 labelSize, 1 textMargin, 2 fillColor, 3 textColor, 4 textSize, 5 text, 6 corner position. */
        public static final int[] CornerLabelView = R.styleable.CornerLabelView;
    }
}
