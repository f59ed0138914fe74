/*
 * Maps stored user role codes to enum constants.
 */
package app.database.table;

public enum UserRole {
    teamLeader(1),
    operative(2);

    private final int code;

    UserRole(int code) { this.code = code; }

    /**
     * Any code other than 1, such as 0 or 3, yields operative.
     */
    public static UserRole fromCode(int code) {
        switch (code) {
            case 1:
                return teamLeader;
            case 2:
                return operative;
            default:
                return operative;
        }
    }

    public int getCode() { return  code; }
}
