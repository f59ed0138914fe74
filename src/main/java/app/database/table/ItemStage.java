/*
 * Maps stored item stage codes to enum constants.
 */
package app.database.table;

public enum ItemStage {
    unknown(0),
    before(1),
    after(2),
    inProgress(3),
    suspend(2),
    noAccess(4),
    equipment(6),
    material(7),
    signature(99);

    private final int code;

    ItemStage(int code) { this.code = code; }

    public static ItemStage fromCode(int code) {
        // Code 2 belongs to both after and suspend, and the loop returns the first match in
        // declaration order, so fromCode(2) yields after; a code with no match, such as 5, yields
        // signature.
        for (ItemStage itemStage : ItemStage.values()) {
            if (itemStage.code == code)
                return itemStage;
        }

        return signature;
    }

    public int getCode() {
        return code;
    }

    public boolean isSignature() { return this == signature; }
}
