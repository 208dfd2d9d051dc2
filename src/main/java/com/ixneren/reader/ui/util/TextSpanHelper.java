/*
 * Static helpers that join optional string parts and put the result on text views, or bind a text
 * and a click listener together. No spans are built: the setSpanText and setText pairs do the same
 * thing.
 */
package com.ixneren.reader.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Finds views and fills text views with a prefix, a value and a suffix.
 */
public class TextSpanHelper {

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Shows prefix + value + suffix; a null value shows as empty.
     */
    public static void setSpanText(TextView textView, String prefix, String suffix, String value) {
        // The value comes last among the arguments but is shown in the middle. Prefix "Total ",
        // suffix " pages" and value "12" show "Total 12 pages".
        textView.setText(join(prefix, value, suffix));
    }

    /**
     * Same as the four-argument form with no suffix.
     */
    public static void setSpanText(TextView textView, String prefix, String value) {
        textView.setText(join(prefix, value, null));
    }

    public static void setText(TextView textView, String prefix, String suffix, String value) {
        textView.setText(join(prefix, value, suffix));
    }

    public static void setText(TextView textView, String prefix, String value) {
        textView.setText(join(prefix, value, null));
    }

    public static void setTextAndClick(TextView textView, String text, View.OnClickListener listener) {
        textView.setText(text);
        textView.setOnClickListener(listener);
    }

    public static void clearChildren(ViewGroup group) {
        group.removeAllViews();
    }

    /**
     * Skips every null part, so three nulls give an empty string rather than the text "null".
     */
    private static String join(String prefix, String value, String suffix) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        if (value != null) {
            sb.append(value);
        }
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }
}
