/*
 * Keeps a list of LabelView children in step with the layout's views. addLabel builds a label from
 * the current settings, wires its cross to removeLabel by text and its body to the click listener,
 * then adds it to both the list and the layout. Labels are identified by their text, so a repeated
 * text is refused and removeLabel drops the first match. Set the settings before adding labels,
 * because each label is styled from the settings in force when it is added.
 */
package com.nordalin.shivamjewels.ViewFile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of removable text labels. addLabel refuses a label already shown or one past the
 * settings' limit.
 */
public class AutoLabelUI extends LinearLayout {

    public interface OnLabelsCompletedListener {
        void onLabelsCompleted();
    }

    public interface OnRemoveLabelListener {
        void onRemoveLabel(LabelView removedLabel, int position);
    }

    public interface OnLabelsEmptyListener {
        void onLabelsEmpty();
    }

    public interface OnLabelClickListener {
        void onLabelClick(LabelView label);
    }

    /**
     * The default settings impose no limit, because maxLabels starts at -1.
     */
    private LabelSettings settings = new LabelSettings();
    /**
     * Mirrors the label children in order; removeAllViews clears it as well, so the two stay in
     * step.
     */
    private final List<LabelView> labels = new ArrayList<>();
    private OnLabelsCompletedListener completedListener;
    private OnRemoveLabelListener removeListener;
    private OnLabelsEmptyListener emptyListener;
    private OnLabelClickListener clickListener;

    public AutoLabelUI(Context context) {
        super(context);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSettings(LabelSettings settings) {
        this.settings = settings;
    }

    public boolean addLabel(String text) {
        // Repeated text is refused without calling any listener.
        if (getListOfLabels().contains(text)) {
            return false;
        }
        // A negative limit means no limit. For example, limit 3 with three labels refuses the
        // fourth and calls the completed listener, and limit 0 refuses every label.
        if (settings.maxLabels >= 0 && labels.size() >= settings.maxLabels) {
            if (completedListener != null) completedListener.onLabelsCompleted();
            return false;
        }
        final LabelView label = new LabelView(getContext(), text, settings);
        label.getCrossView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by text rather than by reference, which works because texts are unique
                // within this layout.
                removeLabel(label.getText());
            }
        });
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after labels were added still
                // applies.
                if (clickListener != null) clickListener.onLabelClick(label);
            }
        });
        labels.add(label);
        addView(label);
        return true;
    }

    public boolean removeLabel(String text) {
        for (int i = 0; i < labels.size(); i++) {
            LabelView label = labels.get(i);
            if (label.getText().equals(text)) {
                // i is the label's position before removal, and it is what the remove listener
                // receives.
                labels.remove(i);
                removeView(label);
                if (removeListener != null) removeListener.onRemoveLabel(label, i);
                // Fires only when the last label goes through removeLabel; removeAllViews empties
                // the list without notifying.
                if (labels.isEmpty() && emptyListener != null) emptyListener.onLabelsEmpty();
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeAllViews() {
        labels.clear();
        super.removeAllViews();
    }

    /**
     * Builds a fresh list in display order on each call, so changing it does not change the
     * labels.
     */
    public List<String> getListOfLabels() {
        List<String> texts = new ArrayList<>();
        for (LabelView label : labels) {
            texts.add(label.getText());
        }
        return texts;
    }

    public void setOnLabelsCompletedListener(OnLabelsCompletedListener listener) {
        this.completedListener = listener;
    }

    public void setOnRemoveLabelListener(OnRemoveLabelListener listener) {
        this.removeListener = listener;
    }

    public void setOnLabelsEmptyListener(OnLabelsEmptyListener listener) {
        this.emptyListener = listener;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }
}
