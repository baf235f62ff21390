/*
 * Builds a horizontal row of a TextView and a cross ImageView in the constructor and styles it
 * from the settings when they are given. With null settings the defaults stay: no background, no
 * padding, and a cross that is visible but has no image.
 */
package com.nordalin.shivamjewels.ViewFile;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One label of AutoLabelUI: its text and, when the settings ask for it, a cross that removes it.
 * The label's tag is its text.
 */
public class LabelView extends LinearLayout {
    private final TextView textView;
    private final ImageView crossView;

    public LabelView(Context context, String text, LabelSettings settings) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setTag(text);
        textView = new TextView(context);
        textView.setText(text);
        crossView = new ImageView(context);
        if (settings != null) {
            if (settings.backgroundResource != 0) setBackgroundResource(settings.backgroundResource);
            // Resource ids of 0 are skipped, so the TextView keeps its default colour and size.
            if (settings.textColor != 0) textView.setTextColor(context.getResources().getColor(settings.textColor));
            // getDimension returns pixels, hence COMPLEX_UNIT_PX; passing that value as sp would
            // scale it a second time.
            if (settings.textSize != 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(settings.textSize));
            setPadding(settings.labelPadding, settings.labelPadding, settings.labelPadding, settings.labelPadding);
            if (settings.crossIcon != 0) crossView.setImageResource(settings.crossIcon);
            // Uses GONE rather than INVISIBLE, so a hidden cross takes no space in the row.
            crossView.setVisibility(settings.showCross ? VISIBLE : GONE);
            setClickable(settings.labelsClickable);
        }
        addView(textView);
        addView(crossView);
    }

    /**
     * Reads the shown text, which AutoLabelUI uses as the label's identity for duplicate checks
     * and removal.
     */
    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Package-private, so only AutoLabelUI within the package wires the cross's click.
     */
    ImageView getCrossView() {
        return crossView;
    }
}
