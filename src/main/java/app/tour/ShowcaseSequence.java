package app.tour;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

/** A tour: its steps are shown one after the other. */
public class ShowcaseSequence extends MaterialTapTargetSequence {

    /** Called when the last step of the tour is done; a caller overrides either name. */
    public interface SequenceListener extends MaterialTapTargetSequence.SequenceCompleteListener {

        @Override
        default void onSequenceComplete() {
            onComplete();
        }

        default void onComplete() {
        }
    }

    @Override
    public ShowcaseSequence addPrompt(PromptOptions options) {
        super.addPrompt(options);
        return this;
    }

    @Override
    public ShowcaseSequence setSequenceCompleteListener(MaterialTapTargetSequence.SequenceCompleteListener listener) {
        super.setSequenceCompleteListener(listener);
        return this;
    }

    @Override
    public ShowcaseSequence show() {
        super.show();
        return this;
    }

    // The same calls under the names the other tour screens use.

    public ShowcaseSequence add(PromptOptions options) {
        return addPrompt(options);
    }

    public ShowcaseSequence addStep(PromptOptions options) {
        return addPrompt(options);
    }

    public ShowcaseSequence addShowcase(PromptOptions options) {
        return addPrompt(options);
    }

    public ShowcaseSequence start() {
        return show();
    }

    public ShowcaseSequence setCompleteListener(SequenceListener listener) {
        return setSequenceCompleteListener(listener);
    }

    public ShowcaseSequence setOnCompleteListener(SequenceListener listener) {
        return setSequenceCompleteListener(listener);
    }
}
