package com.nordalin.shivamjewels.ViewFile;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Lets the field hold a number (a discount may be negative) with at most digitsBefore digits
 * before the decimal point and digitsAfter digits after it; an edit that would break that is
 * dropped.
 */
public class DecimalInputFilter implements InputFilter {

    private final Pattern pattern;
    private final EditText editText;

    public DecimalInputFilter(int digitsBefore, int digitsAfter, EditText editText) {
        this.pattern = Pattern.compile("-?[0-9]{0," + digitsBefore + "}(\\.[0-9]{0," + digitsAfter + "})?");
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (pattern.matcher(result).matches()) {
            return null;
        }
        return "";
    }
}
