/*
 * Maps stored numeric field-type codes to enum constants, each carrying whether the field is
 * textual and the Android InputType flags used for editing it.
 */
package app.database.table;

import android.text.InputType;

import app.stream.EnumStream;

import app.arrays.ArrayUtils;

public enum FieldDataType {
    notSet(0, false, InputType.TYPE_CLASS_TEXT),
    smallText(1, true, InputType.TYPE_CLASS_TEXT),
    largeText(2, true, InputType.TYPE_CLASS_TEXT),
    integer(3, false, InputType.TYPE_CLASS_NUMBER),
    /**
     * The flags combine with bitwise OR, joining the number class with the decimal flag so that
     * decimal points are accepted.
     */
    decimal(4, false, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
    money(5, false, InputType.TYPE_CLASS_TEXT),
    /**
     * TYPE_NULL gives no typed input class for this field.
     */
    dateTime(6, false, InputType.TYPE_NULL);

    private final int code;
    private final boolean textual;
    private final int options;

    FieldDataType(int code, boolean textual, int options) {
        this.code = code;
        this.textual = textual;
        this.options = options;
    }

    /**
     * Searches linearly in declaration order; an unmatched code such as 9 falls back to notSet.
     */
    public static FieldDataType fromCode(final int code) {
        return EnumStream.of(ArrayUtils.asList(values()))
                .filter(
                        (FieldDataType fieldDataType) -> {return fieldDataType.getCode() == code;})
                .findFirst()
                .orElse(notSet);
    }

    public int getOptions() {
        return options;
    }

    public int getCode() {
        return code;
    }

    public boolean isTextual() {
        return textual;
    }
}
