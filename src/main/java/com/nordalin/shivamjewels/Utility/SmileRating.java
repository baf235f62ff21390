/*
 * Builds the row of faces in the constructor, each with a click handler that calls select with its
 * 1-based level. select is the only place that updates the chosen level. It also redraws every
 * face's highlight and notifies the listeners, the smiley listener first and then the rating
 * listener. The two listener types carry the same data and can be set independently.
 */
package com.nordalin.shivamjewels.Utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five faces, from the worst (1) to the best (5). Tapping a face selects it and reports
 * its number to both listeners; tapping the selected face again reports it as reselected.
 */
public class SmileRating extends LinearLayout {

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    /**
     * The face count follows this array's length; entry i is shown for level i + 1.
     */
    private static final String[] FACES = {"\uD83D\uDE20", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE04"};

    private final TextView[] faceViews = new TextView[FACES.length];
    private OnSmileySelectionListener smileyListener;
    private OnRatingSelectedListener ratingListener;
    /**
     * 0 means nothing is picked yet, so the first tap on any face reports reselected as false.
     */
    private int selected = 0;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < FACES.length; i++) {
            // Copied into a final local so each click handler captures its own level; for example,
            // i = 2 gives level 3.
            final int level = i + 1;
            TextView face = new TextView(context);
            face.setText(FACES[i]);
            face.setTextSize(28);
            face.setGravity(Gravity.CENTER);
            // Faces start dimmed; select restores full opacity on the chosen face only.
            face.setAlpha(0.4f);
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(level);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the faces.
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            faceViews[i] = face;
        }
    }

    private void select(int level) {
        // Compared before the field is overwritten, so a second tap on the same face reports true.
        boolean reselected = level == selected;
        selected = level;
        for (int i = 0; i < faceViews.length; i++) {
            // Every face is reset on each call, so exactly one face is highlighted after a tap.
            faceViews[i].setAlpha(i + 1 == level ? 1f : 0.4f);
            faceViews[i].setBackgroundColor(i + 1 == level ? Color.LTGRAY : Color.TRANSPARENT);
        }
        // Both listeners get the same level and flag; either may be null.
        if (smileyListener != null) smileyListener.onSmileySelected(level, reselected);
        if (ratingListener != null) ratingListener.onRatingSelected(level, reselected);
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.smileyListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.ratingListener = listener;
    }

    /**
     * Reaches every face because all of them are built in the constructor.
     */
    public void setTypeface(Typeface typeface) {
        for (TextView face : faceViews) face.setTypeface(typeface);
    }
}
