/*
 * Puts the decimal filter on a fresh EditText and appends text piece by piece. It checks that
 * input is kept while the amount fits and dropped once a second decimal place would appear.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cost amount field: the filter tests the text as it would be after the change (7 digits, one decimal place). */
@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {
    private EditText field() {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setFilters(new InputFilter[]{new DecimalInputFilter()});
        return e;
    }

    @Test
    public void keepsTypingWhileTheAmountFits() {
        EditText e = field();
        // Each append passes through the filter on its own, so "12", then "12.", then "12.5" must
        // each be accepted as partial amounts.
        e.getText().append("12");
        e.getText().append(".");
        e.getText().append("5");
        assertEquals("12.5", e.getText().toString());
    }

    @Test
    public void refusesASecondDecimalPlace() {
        EditText e = field();
        e.getText().append("12.5");
        // Neither "12.57" nor "12.58" fits one decimal place, so both appends are dropped and the
        // text stays "12.5".
        e.getText().append("7");
        e.getText().append("8");
        assertEquals("12.5", e.getText().toString());
    }
}
