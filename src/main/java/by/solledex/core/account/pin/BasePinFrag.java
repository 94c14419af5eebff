/*
 * Base class for four-digit PIN keypad screens. setContentView inflates the keypad and routes its
 * ten digit keys and backspace to onClick. onClick turns each key into a digit string for
 * addPinDigit, or calls removePinDigit for backspace. Subclasses hold the entered PIN and pass it
 * back to incrementPinDot, decrementPinDot or clearPinDots, which show its length as four dots:
 * filled at alpha 1 and dimmed at 0.4. setContentView must run before any dot method, because they
 * all read rootView.
 */
package by.solledex.core.account.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.BaseFrag;
import by.solledex.core.R;

public abstract class BasePinFrag extends BaseFrag implements View.OnClickListener {

    /**
     * Assigned in setContentView and null before that, so calling any dot method earlier throws a
     * NullPointerException.
     */
    protected View rootView;

    public BasePinFrag() {
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With a non-null parent, inflate attaches the layout and returns the parent itself, so
        // later findViewById lookups search the whole parent.
        rootView = inflater.inflate(R.layout.frag_pin, parent);

        rootView.findViewById(R.id.one_button).setOnClickListener(this);
        rootView.findViewById(R.id.two_button).setOnClickListener(this);
        rootView.findViewById(R.id.three_button).setOnClickListener(this);
        rootView.findViewById(R.id.four_button).setOnClickListener(this);
        rootView.findViewById(R.id.five_button).setOnClickListener(this);
        rootView.findViewById(R.id.six_button).setOnClickListener(this);
        rootView.findViewById(R.id.seven_button).setOnClickListener(this);
        rootView.findViewById(R.id.eight_button).setOnClickListener(this);
        rootView.findViewById(R.id.nine_button).setOnClickListener(this);
        rootView.findViewById(R.id.zero_button).setOnClickListener(this);
        rootView.findViewById(R.id.backspace_button).setOnClickListener(this);
    }

    public abstract void addPinDigit(String digit);

    public abstract void removePinDigit();

    @Override
    public void onClick(View view) {
        // Clicks from any other view id match no branch and are ignored.
        int clickedId = view.getId();

        if (clickedId == R.id.one_button) {
            addPinDigit("1");
        } else if (clickedId == R.id.two_button) {
            addPinDigit("2");
        } else if (clickedId == R.id.three_button) {
            addPinDigit("3");
        } else if (clickedId == R.id.four_button) {
            addPinDigit("4");
        } else if (clickedId == R.id.five_button) {
            addPinDigit("5");
        } else if (clickedId == R.id.six_button) {
            addPinDigit("6");
        } else if (clickedId == R.id.seven_button) {
            addPinDigit("7");
        } else if (clickedId == R.id.eight_button) {
            addPinDigit("8");
        } else if (clickedId == R.id.nine_button) {
            addPinDigit("9");
        } else if (clickedId == R.id.zero_button) {
            addPinDigit("0");
        } else if (clickedId == R.id.backspace_button) {
            removePinDigit();
        }
    }

    /**
     * Expects the PIN after the new digit was added, and lights the dot at that length: "37"
     * lights dot 2. Lengths of 0 or above 4 change nothing.
     */
    public void incrementPinDot(String pinEntry) {
        switch (pinEntry.length()) {
            case 1:
                rootView.findViewById(R.id.pin_dot_1).setAlpha(1f);
                break;
            case 2:
                rootView.findViewById(R.id.pin_dot_2).setAlpha(1f);
                break;
            case 3:
                rootView.findViewById(R.id.pin_dot_3).setAlpha(1f);
                break;
            case 4:
                rootView.findViewById(R.id.pin_dot_4).setAlpha(1f);
                break;
        }
    }

    /**
     * Expects the PIN after a digit was removed, and dims the dot one past that length: "37"
     * shortened to "3" dims dot 2. Only lengths 0 to 2 are handled, which matches callers that
     * remove digits only while the PIN has 1 to 3 of them.
     */
    public void decrementPinDot(String backSpacedPin) {
        switch (backSpacedPin.length()) {
            case 0:
                rootView.findViewById(R.id.pin_dot_1).setAlpha(0.4f);
                break;
            case 1:
                rootView.findViewById(R.id.pin_dot_2).setAlpha(0.4f);
                break;
            case 2:
                rootView.findViewById(R.id.pin_dot_3).setAlpha(0.4f);
                break;
        }
    }

    /**
     * Dims all four dots, whatever the current PIN state.
     */
    public void clearPinDots() {
        rootView.findViewById(R.id.pin_dot_1).setAlpha(0.4f);
        rootView.findViewById(R.id.pin_dot_2).setAlpha(0.4f);
        rootView.findViewById(R.id.pin_dot_3).setAlpha(0.4f);
        rootView.findViewById(R.id.pin_dot_4).setAlpha(0.4f);
    }
}
