/*
 * Checks CostItemsFragment.isUniqueCostItem against small arrays of summaries that differ only in
 * id. The expected results are false when any listed summary shares the open one's id, and true
 * otherwise, including for an empty array.
 */
package app.photo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lansatro.ExpenseItem;
import app.lansatro.OptionalText;
import app.lansatro.Visit;

/** The unique item check: the open cost summary is "gone" when no summary of the list has its id. */
@RunWith(RobolectricTestRunner.class)
public class CostRulesTest {
    private static Visit summary(int id) {
        // The id fills both of the first two constructor arguments; every other field is the same
        // for all summaries.
        return new Visit(id, id, 0, 0, 0, 0, new Date(), new OptionalText[0], "Client", "Site", new ExpenseItem[0]);
    }

    @Test
    public void summaryIsGoneOnlyWhenNoListedSummaryHasItsId() {
        Visit open = summary(1002);
        assertFalse(CostItemsFragment.isUniqueCostItem(new Visit[]{summary(1003), summary(1002)}, open));
        assertTrue(CostItemsFragment.isUniqueCostItem(new Visit[]{summary(1003)}, open));
        assertTrue(CostItemsFragment.isUniqueCostItem(new Visit[0], open));
    }
}
