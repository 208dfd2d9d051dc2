package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The round "loading" spinner of the pay panels; shown and hidden by visibility.
 */
public class CircularProgress extends ProgressBar {

    public CircularProgress(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
