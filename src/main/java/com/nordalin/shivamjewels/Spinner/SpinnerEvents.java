/*
 * Defines the callback MultiSelectSpinner invokes after OK, passing one picked flag per list item.
 */
package com.nordalin.shivamjewels.Spinner;

/**
 * Callbacks of MultiSelectSpinner.
 */
public class SpinnerEvents {

    public interface SelectionListener {
        void onItemsSelected(boolean[] selected);
    }
}
