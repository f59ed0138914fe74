/*
 * Maps stored manager role codes to enum constants.
 */
package app.database.table;

public enum ManagerRole {
    contractManager(21),
    keyAccountManager(31),
    alternativeKeyAccountManager(32);

    private final int code;

    ManagerRole(int code) { this.code = code; }

    /**
     * Only 21 and 31 are matched explicitly; 32 and every other code, such as 0, return
     * alternativeKeyAccountManager.
     */
    public static ManagerRole fromCode(int code) {
        switch (code) {
            case 21:
                return contractManager;
            case 31:
                return keyAccountManager;
                default:
                   return alternativeKeyAccountManager;
        }
    }

    public int getCode() {
        return code;
    }
}
