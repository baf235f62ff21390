package app.tour;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

/** A tour: its steps are shown one after the other. */
public class ShowcaseSequence extends MaterialTapTargetSequence {

    public interface SequenceListener extends MaterialTapTargetSequence.SequenceCompleteListener {
    }
}
