/*
 * Represents one pick-list entry, whose numeric type code becomes an ItemType when the item is
 * built. Items are equal and hash by id alone, so two items with the same id but different names
 * count as the same item.
 */
package app.lansatro;

public final class LookupItem {

    public final int id;
    public final String name;
    public final ItemType type;
    private final String description;
    private final int parentId;
    private final int sortOrder;


    public LookupItem(int id, String name, int type, String description, int parentId, int sortOrder) {
        this.id = id;
        this.name = name;
        this.type = ItemType.fromCode(type);
        this.description = description;
        this.parentId = parentId;
        this.sortOrder = sortOrder;
    }


    /**
     * Returns one name per item in the same order as the items, so an empty array gives an empty
     * array.
     */
    public static String[] namesOf(LookupItem[] items) {
        String[] result = new String[items.length];
        for (int i = 0, len = result.length; i < len; i++) {
            result[i] = items[i].name;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof LookupItem && id == ((LookupItem) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public enum ItemType {
        notSet(0),
        visitCategories(351),
        wasteTypes(1010),
        wasteDisposalCentres(1011),
        sprayingUnits(1012),
        chemicalTypes(1013),
        wasteUnits(1014),
        materials(1019),
        equipments(1020);

        private final int code;

        ItemType(int code) {
            this.code = code;
        }

        // Unknown codes map to notSet
        public static ItemType fromCode(int code) {
            // Scans the constants in declaration order; every code in the list is distinct, so at
            // most one constant can match.
            for (ItemType item : ItemType.values())
                if (item.code == code) return item;
            return notSet;
        }
    }

}
