/*
 * Holds plain fields that LabelView and AutoLabelUI read directly within the package and that the
 * nested builder fills in. A resource field left at 0 counts as unset, and LabelView skips the
 * background, text colour, text size or cross icon in that case.
 */
package com.nordalin.shivamjewels.ViewFile;

/**
 * How AutoLabelUI draws its labels: resource ids for the background, cross icon, text colour
 * and text size, plus the label limit.
 */
public class LabelSettings {
    int backgroundResource;
    int crossIcon;
    /**
     * -1 means no limit, and AutoLabelUI treats any negative value the same way.
     */
    int maxLabels = -1;
    /**
     * True by default, so labels show their cross unless the builder turns it off.
     */
    boolean showCross = true;
    boolean labelsClickable;
    int textColor;
    int textSize;
    /**
     * Plain pixels applied to all four sides, unlike textSize, which holds a dimension resource
     * id.
     */
    int labelPadding;

    public static class LabelSettingsBuilder {
        /**
         * build returns this same object, so calling setters after build changes settings that
         * were already handed out.
         */
        private final LabelSettings settings = new LabelSettings();

        public LabelSettingsBuilder setBackgroundResource(int resource) {
            settings.backgroundResource = resource;
            return this;
        }

        public LabelSettingsBuilder setCrossIcon(int resource) {
            settings.crossIcon = resource;
            return this;
        }

        public LabelSettingsBuilder setMaxLabels(int maxLabels) {
            settings.maxLabels = maxLabels;
            return this;
        }

        public LabelSettingsBuilder setShowCross(boolean showCross) {
            settings.showCross = showCross;
            return this;
        }

        public LabelSettingsBuilder setLabelsClickable(boolean clickable) {
            settings.labelsClickable = clickable;
            return this;
        }

        /**
         * Takes a colour resource id, not a colour value; LabelView resolves it.
         */
        public LabelSettingsBuilder setTextColor(int colorResource) {
            settings.textColor = colorResource;
            return this;
        }

        public LabelSettingsBuilder setTextSize(int dimenResource) {
            settings.textSize = dimenResource;
            return this;
        }

        public LabelSettingsBuilder setLabelPadding(int padding) {
            settings.labelPadding = padding;
            return this;
        }

        public LabelSettings build() {
            return settings;
        }
    }
}
