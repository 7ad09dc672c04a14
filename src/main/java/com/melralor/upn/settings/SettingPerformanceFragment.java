/*
 * Lets the user edit a list size kept as the string "numMaxList" in the app's private shared
 * preferences. An InputFilterMinMax rejects typed text that would leave a value outside 1 to 99.
 * The Back key is consumed while the field is empty or out of range, so the user stays on the
 * screen. onDestroy runs the same Back check and writes the field back only when Back would not be
 * consumed.
 */
package com.melralor.upn.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;

/**
 * Implements settings PERFORMANCE interface
 */

public class SettingPerformanceFragment extends FragmentMelralor implements View.OnKeyListener {

    private static final String SCREEN_NAME = "SETTINGS PERFORMANCE";
    SettingsActivity settingsActivity;
    private SharedPreferences sp;
    private EditText settings_performance_edit_text;
    /**
     * Called when Fragment is shown in the view.
     * This method is responsible for
     * assigning label to the action bar
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_performance_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        settingsActivity = (SettingsActivity)getActivity();
        settingsActivity.setTitle(getString(R.string.settings_performance_title_text_view));
        sp = settingsActivity.getSharedPreferences(settingsActivity.getPackageName(),Context.MODE_PRIVATE);
        // The value is stored as a String and falls back to "40" when no value has been saved yet.
        String numMaxList = sp.getString("numMaxList", "40");
        settings_performance_edit_text = (EditText) view.findViewById(R.id.settings_performance_edit_text);
        settings_performance_edit_text.setText(numMaxList);
        // The filter bounds 1 and 99 match onKey's test of value > 0 and value < 100.
        settings_performance_edit_text.setFilters(new InputFilter[]{new InputFilterMinMax ("1", "99")});
        settings_performance_edit_text.setOnKeyListener(this);
        // The root view is made focusable and focused so Back reaches this listener even when the
        // EditText has no focus.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        view.requestFocus();
        return view;
    }

    /**
     * Sets the screen name
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the field text only when it is a size the back key lets through (1 to 99).
        if (onKey(null, KeyEvent.KEYCODE_BACK, null)) {
            return;
        }
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString("numMaxList", settings_performance_edit_text.getText().toString());
        spEditor.commit();
    }

    /**
     * Only Back is judged; every other key returns false and is handled normally. For Back, true
     * blocks leaving when the text is empty or its number is not between 1 and 99.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        if((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (settings_performance_edit_text.getText().toString().length() > 0) {
                int value = Integer.parseInt(settings_performance_edit_text.getText().toString());
                if (value > 0 && value < 100) {
                    isConsumed = false;
                } else {
                    isConsumed = true;
                }
            } else {
                isConsumed = true;
            }
        }
        return isConsumed;
    }

    /**
     * Accepts an edit only if the text it would leave (the inserted text in place of
     * dest[dstart, dend)) parses to a number in range. Non-numeric input is always dropped.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Both bounds are parsed with Integer.parseInt, so non-numeric bound strings throw
         * NumberFormatException here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text the edit would produce: with "9" in the field, typing "5" at the
                // end gives "95", which is accepted; typing "0" after "99" gives "990", which is
                // rejected.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // Returning "" drops only the inserted characters. A deletion inserts nothing, so it
            // still applies, and the field can become empty or "0"; onKey covers those cases.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order: (1, 99, 50) and (99, 1, 50) both return true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }


}
