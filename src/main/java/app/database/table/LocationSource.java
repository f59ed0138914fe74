/*
 * Maps stored location source codes to enum constants.
 */
package app.database.table;

public enum LocationSource {
    notSet(0),
    gps(1),
    cellTower(2),
    phone(3),
    unknown(4),
    server(5),
    correctedGps(6),
    futureTime(7);

    private final int code;

    LocationSource(int code) { this.code = code; }

    public static LocationSource fromCode(int code) {
        // Searches linearly in declaration order; a code with no constant, such as 8 or -1,
        // returns notSet.
        for (LocationSource locationSource : LocationSource.values()) {
            if (locationSource.getCode() == code) {
                return locationSource;
            }
        }
        return notSet;
    }

    public int getCode() {
        return code;
    }
}
