/*
 * Converts stored item category codes to enum constants and supplies display labels and a form id
 * per category. errorCase, with code 0, is the fallback for unknown codes and is left out of the
 * display list.
 */
package app.database.table;

import java.util.ArrayList;
import java.util.Arrays;

public enum ItemCategory {
    errorCase(0),
    material(1),
    equipment(2);

    private final int code;

    ItemCategory(int code) { this.code = code; }

    /**
     * Builds labels from toString in declaration order and skips code 0, so the result is
     * {"Material", "Equipment"}.
     */
    public static String[] getDisplayNames() {
        ArrayList<ItemCategory> categories =
                new ArrayList<>(Arrays.asList(ItemCategory.values()));
        ArrayList<String> list = new ArrayList<>();
        for (ItemCategory category : categories) {
            if (category.getCode() != 0) {
                list.add(category.toString());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Any code other than 1 or 2, including 0, yields errorCase.
     */
    public static ItemCategory fromCode(int code) {
        switch (code) {
            case 1:
                return material;
            case 2:
                return equipment;
            default:
                return errorCase;
        }
    }

    /**
     * errorCase has no form and returns 0.
     */
    public int getFormId() {
        switch (this) {
            case material: return 1019;
            case equipment: return 1020;
            default: return 0;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * These labels feed getDisplayNames; errorCase shows as "Error".
     */
    @Override
    public String toString() {
        switch (this) {
            case material:
                return "Material";
            case equipment:
                return "Equipment";
            default:
                return "Error";
        }
    }
}
