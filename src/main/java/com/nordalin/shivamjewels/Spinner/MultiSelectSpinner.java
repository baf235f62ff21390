/*
 * Turns a spinner into a multi-choice picker. The spinner's own adapter only ever holds one
 * summary line. A separate list adapter supplies the choices, and a boolean array, index-aligned
 * with it, records which choices are picked. Tapping opens an AlertDialog whose checkboxes write
 * straight into that array. OK refreshes the summary and hands the array to the listener, while
 * cancelling restores a copy taken before the dialog opened. Nothing happens until setListAdapter
 * is called, because that call sizes the array and performClick ignores taps before it.
 */
package com.nordalin.shivamjewels.Spinner;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

/**
 * A spinner that opens a multi-choice list of its adapter's items and shows the picked items,
 * joined by commas, as its text.
 */
public class MultiSelectSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Source of the choices; item i pairs with selected[i]. The array is sized only in
     * setListAdapter, so the adapter's count must stay the same afterwards.
     */
    private ArrayAdapter<String> listAdapter;
    /**
     * Installed as the spinner's own adapter; refreshText keeps it at exactly one entry, the
     * summary text.
     */
    private ArrayAdapter<String> textAdapter;
    /**
     * Starts empty, so the loops and bounds checks below do nothing before a list adapter is set.
     */
    private boolean[] selected = new boolean[0];
    private SpinnerEvents.SelectionListener listener;
    /**
     * Shown instead of the joined names when every item is picked; left null, that case falls
     * through to the joined names.
     */
    private String allCheckedText;
    /**
     * Shown when no item is picked.
     */
    private String noneSelectedText = "";
    private String title;
    /**
     * Default value given to every slot when a new list adapter is set.
     */
    private boolean selectAll;

    public MultiSelectSpinner(Context context) {
        super(context);
        init(context);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        textAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // Goes to super because the overriding setters belong to this class; the choices never
        // pass through the spinner's adapter, only the summary line does.
        super.setAdapter(textAdapter);
    }

    public MultiSelectSpinner setListAdapter(ArrayAdapter<String> adapter) {
        this.listAdapter = adapter;
        // A fresh array replaces any earlier picks, one slot per choice, and each slot takes the
        // current selectAll default.
        this.selected = new boolean[adapter.getCount()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selectAll;
        }
        refreshText();
        return this;
    }

    public MultiSelectSpinner setListener(SpinnerEvents.SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public MultiSelectSpinner setSelectionListener(SpinnerEvents.SelectionListener listener) {
        return setListener(listener);
    }

    public MultiSelectSpinner setAllCheckedText(String text) {
        this.allCheckedText = text;
        refreshText();
        return this;
    }

    public MultiSelectSpinner setAllSelectedText(String text) {
        return setAllCheckedText(text);
    }

    public MultiSelectSpinner setNoneSelectedText(String text) {
        this.noneSelectedText = text;
        refreshText();
        return this;
    }

    public MultiSelectSpinner setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Stores the default for later setListAdapter calls and also overwrites every current pick, so
     * calling it after picks were made discards them.
     */
    public MultiSelectSpinner setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selectAll;
        }
        refreshText();
        return this;
    }

    /**
     * Positions outside the array are ignored, which includes every position before setListAdapter
     * has sized it.
     */
    public void setItemSelected(int position, boolean isSelected) {
        if (position >= 0 && position < selected.length) {
            selected[position] = isSelected;
            refreshText();
        }
    }

    public void clearSelection() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        refreshText();
    }

    /**
     * Walks the array in order, so the result keeps the adapter's order; for example, picks [true,
     * false, true] over A, B, C give [A, C].
     */
    public ArrayList<String> getSelectedItemList() {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                items.add(listAdapter.getItem(i));
            }
        }
        return items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (which >= 0 && which < selected.length) {
            selected[which] = isChecked;
        }
    }

    @Override
    public boolean performClick() {
        // Before a list adapter is set, the tap is consumed without opening anything.
        if (listAdapter == null) {
            return true;
        }
        CharSequence[] items = new CharSequence[listAdapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = listAdapter.getItem(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (title != null) {
            builder.setTitle(title);
        }
        // Snapshot taken because the dialog edits selected in place.
        final boolean[] previous = selected.clone();
        // Passing selected itself makes the dialog open with the current picks checked, and
        // onClick receives every change.
        builder.setMultiChoiceItems(items, selected, this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The lengths are compared so the copy is skipped if setListAdapter replaced the
                // array with one of another size while the dialog was open.
                if (previous.length == selected.length) {
                    System.arraycopy(previous, 0, selected, 0, previous.length);
                }
            }
        });
        // Only OK refreshes the summary and notifies the listener, and the listener gets the live
        // array rather than a copy.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshText();
                if (listener != null) {
                    listener.onItemsSelected(selected);
                }
            }
        });
        builder.show();
        return true;
    }

    /**
     * Rebuilds the summary: no picks give noneSelectedText, all picks give allCheckedText when it
     * is set, and otherwise the picked names are joined with a comma and a space.
     */
    private void refreshText() {
        if (textAdapter == null) {
            return;
        }
        ArrayList<String> items = listAdapter == null ? new ArrayList<String>() : getSelectedItemList();
        String text;
        if (items.isEmpty()) {
            text = noneSelectedText;
        } else if (items.size() == selected.length && allCheckedText != null) {
            text = allCheckedText;
        } else {
            text = android.text.TextUtils.join(", ", items);
        }
        // Clearing before adding keeps exactly one entry, which the spinner shows as its selected
        // item.
        textAdapter.clear();
        textAdapter.add(text);
        textAdapter.notifyDataSetChanged();
    }
}
