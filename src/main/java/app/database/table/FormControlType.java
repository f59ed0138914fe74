/*
 * Converts stored numeric codes for form control types to enum constants and back.
 */
package app.database.table;

public enum FormControlType {
    notSet(0),
    text(1),
    memo(2),
    memoEx(3),
    spinner(4),
    checkbox(5),
    pickList(6),
    dateTime(7),
    image(8);

    private final int code;

    FormControlType(int code) { this.code = code; }

    /**
     * Codes 1 to 8 map explicitly; 0 and any unknown code, such as -1 or 9, return notSet.
     */
    public static FormControlType fromCode(int code) {
        switch (code) {
            case 1:
                return text;
            case 2:
                return memo;
            case 3:
                return memoEx;
            case 4:
                return spinner;
            case 5:
                return checkbox;
            case 6:
                return pickList;
            case 7:
                return dateTime;
            case 8:
                return image;
            default:
                return notSet;
        }
    }

    public int getCode() { return code; }
}
