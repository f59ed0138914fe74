/*
 * Appends a word, adding a space only after non-whitespace text, and returns the builder's whole
 * content.
 */
package app.util;

public abstract class TextUtils2 {
    public static String appendWord(StringBuilder stringBuilder, String word) {
        if (stringBuilder.length() > 0 && !Character.isWhitespace(stringBuilder.charAt(stringBuilder.length() - 1)))
            stringBuilder.append(" ");
        stringBuilder.append(word);
        return stringBuilder.toString();
    }
}
