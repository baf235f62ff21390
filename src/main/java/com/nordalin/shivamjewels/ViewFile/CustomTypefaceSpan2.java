/*
 * Replaces the paint's typeface outright in both the draw and measure passes, so widths follow the
 * new face. Unlike CustomTypefaceSpan, it does not imitate a bold or italic that the new face
 * lacks.
 */
package com.nordalin.shivamjewels.ViewFile;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface.
 */
public class CustomTypefaceSpan2 extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan2(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
