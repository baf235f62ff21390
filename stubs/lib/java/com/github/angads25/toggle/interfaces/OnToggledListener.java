// Stand-in for the unserved com.github.angads25 toggle library (no version of it is served):
// the listener that LabeledSwitch calls when the user flips it.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
