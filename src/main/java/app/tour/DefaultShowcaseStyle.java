package app.tour;

import uk.co.samuelwall.materialtaptargetprompt.extras.PromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;

/** The look of a tour step: a circle around the target on a circular background. */
public class DefaultShowcaseStyle {

    public PromptBackground background() {
        return new CirclePromptBackground();
    }

    public PromptFocal focal() {
        return new CirclePromptFocal();
    }
}
