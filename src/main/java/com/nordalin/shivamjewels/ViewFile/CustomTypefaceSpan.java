/*
 * Applies the given typeface in both the draw and measure passes. If the paint's previous typeface
 * was bold or italic and the new one is not, it imitates the lost style: fake bold text for bold,
 * and a -0.25 horizontal skew for italic.
 */
package com.nordalin.shivamjewels.ViewFile;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws the spanned text in the given typeface (the family name is passed on to TypefaceSpan).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Context context;
    private final Typeface newType;

    public CustomTypefaceSpan(Context context, String family, Typeface type) {
        super(family);
        this.context = context;
        this.newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            // A paint with no typeface counts as normal style, so nothing is faked.
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }
        // Keeps the style bits the old face had and the new one lacks; for example, old
        // BOLD_ITALIC (3) and new ITALIC (2) leave BOLD (1), so only fake bold is set.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
