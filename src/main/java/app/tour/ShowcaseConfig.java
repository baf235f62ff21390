package app.tour;

import android.app.Activity;
import android.graphics.Typeface;

import uk.co.samuelwall.materialtaptargetprompt.ActivityResourceFinder;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

/** One step of a tour: a tap-target prompt on a view. */
public class ShowcaseConfig {

    public final MaterialTapTargetPrompt prompt;

    public ShowcaseConfig(MaterialTapTargetPrompt prompt) {
        this.prompt = prompt;
    }

    public interface OnShowcaseListener {
        void onStateChanged(ShowcaseConfig config, int position);
    }

    /** The prompt options, with the library's setters plus the names the screens use. */
    public static class ShowcaseBuilder extends PromptOptions<ShowcaseBuilder> {

        public ShowcaseBuilder(Activity activity) {
            super(new ActivityResourceFinder(activity));
            load(0);
            // A tour step holds the screen: a tap beside it goes to the tour, not to the views behind.
            setCaptureTouchEventOutsidePrompt(true);
        }

        public ShowcaseBuilder setStyle(DefaultShowcaseStyle style) {
            setPromptBackground(style.background());
            return setPromptFocal(style.focal());
        }

        public ShowcaseBuilder setFocalColor(int color) {
            return setFocalColour(color);
        }

        public ShowcaseBuilder setBackgroundColor(int color) {
            return setBackgroundColour(color);
        }

        public ShowcaseBuilder setPrimaryTextRes(int resId) {
            return setPrimaryText(resId);
        }

        public ShowcaseBuilder setSecondaryTextRes(int resId) {
            return setSecondaryText(resId);
        }

        public ShowcaseBuilder setTargetId(int id) {
            return setTarget(id);
        }

        public ShowcaseBuilder setOnShowcaseListener(final OnShowcaseListener listener) {
            return setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                @Override
                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    listener.onStateChanged(new ShowcaseConfig(prompt), state);
                }
            });
        }
        // The same options under the names the other tour screens use.

        public ShowcaseBuilder setTitle(String title) {
            return setPrimaryText(title);
        }

        public ShowcaseBuilder setTitleTypeface(Typeface typeface) {
            return setPrimaryTextTypeface(typeface);
        }

        public ShowcaseBuilder setTitleTextSize(float size) {
            return setPrimaryTextSize(size);
        }

        public ShowcaseBuilder setContentText(String text) {
            return setSecondaryText(text);
        }

        public ShowcaseBuilder setContentText(int resId) {
            return setSecondaryText(resId);
        }

        public ShowcaseBuilder setContentTypeface(Typeface typeface) {
            return setSecondaryTextTypeface(typeface);
        }

        public ShowcaseBuilder setContentTextSize(float size) {
            return setSecondaryTextSize(size);
        }

        public ShowcaseBuilder setShowcaseStyle(DefaultShowcaseStyle style) {
            return setStyle(style);
        }

        public ShowcaseBuilder setTextMargin(float margin) {
            return setTextPadding(margin);
        }

        public ShowcaseBuilder setDetailMargin(float margin) {
            return setTextPadding(margin);
        }

        public ShowcaseBuilder setPadding(float padding) {
            return setFocalPadding(padding);
        }

        public ShowcaseBuilder setCircleColor(int color) {
            return setFocalColour(color);
        }

        public ShowcaseBuilder setHighlightColor(int color) {
            return setFocalColour(color);
        }

        /** Touches on the target reach the target view instead of the prompt. */
        public ShowcaseBuilder setTargetTouchEnabled(boolean enabled) {
            return setCaptureTouchEventOnFocal(!enabled);
        }

        public ShowcaseBuilder setTargetFocusable(boolean focusable) {
            if (getTargetView() != null) {
                getTargetView().setFocusable(focusable);
            }
            return this;
        }

        public ShowcaseBuilder setDismissOnTouch(boolean dismiss) {
            return setAutoDismiss(dismiss);
        }

        public ShowcaseBuilder setCancelable(boolean cancelable) {
            return setBackButtonDismissEnabled(cancelable);
        }
    }
}
