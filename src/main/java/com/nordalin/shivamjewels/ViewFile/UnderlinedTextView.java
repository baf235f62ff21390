/*
 * Ors the underline flag into the paint flags the TextView already has, in both constructors, so
 * text the view draws is underlined while its other paint flags stay as they were.
 */
package com.nordalin.shivamjewels.ViewFile;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text is drawn underlined.
 */
public class UnderlinedTextView extends AppCompatTextView {

    public UnderlinedTextView(Context context) {
        super(context);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
