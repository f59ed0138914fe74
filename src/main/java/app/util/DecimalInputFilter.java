package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalInputFilter implements InputFilter {
    private java.util.regex.Pattern pattern;

    public DecimalInputFilter()
    {
        pattern = java.util.regex.Pattern.compile("[0-9]{0,7}+((\\.[0-9]{0,1})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text that dest would hold after the change is tested. Returning "" drops the inserted
        // characters, and null accepts them.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        java.util.regex.Matcher matcher = pattern.matcher(result);
        if(!matcher.matches())
        {
            return "";
        }
        return null;
    }
}
