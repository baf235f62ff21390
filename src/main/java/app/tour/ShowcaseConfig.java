package app.tour;

import android.app.Activity;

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
    }
}
