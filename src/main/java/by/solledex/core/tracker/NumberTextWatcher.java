/*
 * Reformats an EditText's digits as a grouped number on every edit, lets a Helper wrap the
 * formatted number in extra text, then moves the cursor to just after the number. All the work
 * happens in onTextChanged, and the watcher detaches itself while it rewrites the field and
 * reattaches at the end.
 */
package by.solledex.core.tracker;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

public class NumberTextWatcher implements TextWatcher {
    /**
     * Shared by all instances; its grouping separator comes from the default locale's symbols, and
     * the cursor scan below reads the same separator.
     */
    private static DecimalFormat formatter = new DecimalFormat("#,###");

    private EditText editText;
    private Helper helper;

    public NumberTextWatcher(EditText editText, Helper helper) {
        this.editText = editText;
        this.helper = helper;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setText would call onTextChanged again, so the watcher steps out until the rewrite is
        // done.
        editText.removeTextChangedListener(this);

        // Keeps only digits, which drops earlier separators and any Helper text, e.g. "$1,2345"
        // becomes "12345" and then "12,345".
        String data = s.toString().replaceAll("[^\\d]", "");
        // An empty field stays empty and never reaches the Helper.
        if (data.isEmpty()) {
            editText.setText(data);
        } else {
            double d = Double.parseDouble(data);
            String formated = formatter.format(d);
            // The Helper gets the grouped number and may add text around it; the cursor scan below
            // copes with text before it.
            editText.setText(helper.augmentText(formated));
        }

        // Place the cursor right after the last digit of the formatted number
        String entry = editText.getText().toString();
        int index = 0;
        boolean foundFirstDigit = false;
        boolean foundEnd = false;

        // Skips any leading text from augmentText, then runs over digits and grouping separators;
        // index ends one past the last digit, or at length if the number ends the text.
        while (index < entry.length() && !foundEnd) {
            char currChar = entry.charAt(index);
            if (foundFirstDigit) {
                if (Character.isDigit(currChar)
                        || currChar == formatter.getDecimalFormatSymbols().getGroupingSeparator()) {
                    index++;
                } else {
                    foundEnd = true;
                }
            } else if (Character.isDigit(currChar)) {
                foundFirstDigit = true;
                index++;
            } else {
                index++;
            }
        }


        editText.setSelection(index);
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    interface Helper {
        String augmentText(String text);
    }
}
