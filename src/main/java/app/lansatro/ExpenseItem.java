/*
 * Holds one costed item with its record id, category, count, name and notes. The cost is kept as
 * whole pence rounded from a pounds amount, and a shared comparator orders items by category and
 * then by name.
 */
package app.lansatro;

import app.database.table.ItemCategory;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Locale;

public class ExpenseItem {

    /**
     * Raw comparator for ExpenseItem lists: categories are compared first and names only break
     * ties, so category and name must be non-null.
     */
    public static final Comparator sortOrder = (a, b) -> compareByCategoryThenName((ExpenseItem) a, (ExpenseItem) b);

    private long recordId = 0;
    private int sortIndex;
    private ItemCategory category = null;
    private int count = 0;
    private String name;
    private final int costPence;
    private String notes;

    public ExpenseItem(long recordId, int sortIndex, ItemCategory category, int count, String name, double costPounds, String notes) {
        this.recordId = recordId;
        this.sortIndex = sortIndex;
        this.category = category;
        this.count = count;
        this.name = name;
        this.costPence = toPence(costPounds);
        this.notes = notes;
    }

    private static int compareByCategoryThenName(ExpenseItem a, ExpenseItem b) {
        return a.category.compareTo(b.category) == 0 ? a.name.compareTo(b.getName()) : Integer.valueOf(a.category.compareTo(b.category));
    }

    private static int toPence(double costPounds) {
        // Rounds to the nearest penny, e.g. 0.125 pounds gives 12.5, which Math.round turns into
        // 13.
        return (int) Math.round(costPounds * 100);
    }

    public int getCostPence() {
        return costPence;
    }

    public String formatCost() {
        // Divides by 100.0 and formats as UK currency, so 1235 pence shows as £12.35.
        return NumberFormat.getCurrencyInstance(Locale.UK).format(costPence/100.0);
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        // Two items are equal when their recordId matches, which keeps equals consistent with
        // hashCode.
        if (obj == null || !(obj instanceof ExpenseItem)) {
            return false;
        } else {
            return recordId == ((ExpenseItem) obj).recordId;
        }
    }

    @Override
    public int hashCode() {
        return Long.hashCode(recordId);
    }

    public ItemCategory getCategory() {
        return category;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getNotes() {
        return notes;
    }

    public int getSortIndex() {
        return sortIndex;
    }
}
