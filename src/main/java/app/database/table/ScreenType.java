/*
 * Pairs each screen type with a numeric code.
 */
package app.database.table;

public enum ScreenType {
    About(1),
    Report(2);

    public int code;

    ScreenType(int code) {
        this.code = code;
    }

    public int getCode() { return code; }
}
