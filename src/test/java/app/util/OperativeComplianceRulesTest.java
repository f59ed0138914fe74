/*
 * Checks the ItemIdUtils helpers that match operatives against a job's non-compliant entries by
 * operative id. The helpers split a chosen group, pick the members whose start was already
 * attempted, and decide whether a whole team is blocked, overall or for one job id. The fixed
 * three-person team and the nc factory supply the inputs; only operative id, job id and the
 * attempted value vary between entries.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.database.table.UserRole;
import app.lansatro.NonCompliantOperative;
import app.lansatro.VisitTask;

/** How operative selection splits the chosen operatives by the job's non-compliant list (ItemIdUtils). */
public class OperativeComplianceRulesTest {

    private static final VisitTask SAM = new VisitTask(701, "Sam Carter", false, UserRole.teamLeader, false);
    private static final VisitTask ALEX = new VisitTask(702, "Alex Reid", false, UserRole.operative, false);
    private static final VisitTask JO = new VisitTask(703, "Jo Patel", false, UserRole.operative, false);
    private static final VisitTask[] TEAM = {SAM, ALEX, JO};

    /**
     * The third argument and the reason text are fixed. A zero attempted value is read by these
     * tests as no start attempted, and any other value as attempted.
     */
    private static NonCompliantOperative nc(int operative, int job, int attempted) {
        return new NonCompliantOperative(operative, job, 1001, "Training expired", attempted);
    }

    /**
     * Sorting the ids makes each comparison independent of the order the helpers return tasks in;
     * sort(null) uses natural Integer order.
     */
    private static List<Integer> ids(List<VisitTask> tasks) {
        List<Integer> ids = new ArrayList<>();
        for (VisitTask t : tasks) ids.add(t.id);
        ids.sort(null);
        return ids;
    }

    @Test
    public void chosenOperativesSplitIntoCompliantAndNonCompliant() {
        List<NonCompliantOperative> list = Arrays.asList(nc(703, 2001, 0), nc(702, 2002, 1700000000));
        VisitTask[] chosen = {SAM, JO};
        // Of the chosen 701 and 703, only 703 has an entry, so 701 is the compliant one and 703
        // the non-compliant one. The entry for 702 is ignored because 702 was not chosen.
        assertEquals(Arrays.asList(701), ids(ItemIdUtils.excludeByItems(chosen, list)));
        assertEquals(Arrays.asList(703), ids(ItemIdUtils.selectByItems(chosen, list)));
        // Shown as unavailable from the start: only those whose start was already attempted.
        assertEquals(Arrays.asList(702), ids(ItemIdUtils.selectActive(TEAM, list)));
        // The entries recorded as attempted are those of the chosen operatives.
        assertEquals(1, ItemIdUtils.filterByIds(list, chosen).size());
        assertEquals(703, ItemIdUtils.filterByIds(list, chosen).get(0).operativeId);
    }

    @Test
    public void theWholeTeamAttemptedAndNonCompliantMeansNoOneCanStart() {
        List<NonCompliantOperative> some = Arrays.asList(nc(701, 2005, 1700000000), nc(702, 2005, 1700000000), nc(703, 2005, 0));
        List<NonCompliantOperative> all = Arrays.asList(nc(701, 2005, 1700000000), nc(702, 2005, 1700000000), nc(703, 2005, 1700000000));
        // In the first list, 703's attempted value is 0, so not every team member counts as
        // attempted and the result is false. In the second list all three are non-zero.
        assertFalse(ItemIdUtils.matchesAllIds(TEAM, some));
        assertTrue(ItemIdUtils.matchesAllIds(TEAM, all));
        // The typed variant also requires the entries' job id to match. Every entry is for 2005,
        // so asking about 2006 gives false.
        assertTrue(ItemIdUtils.matchesAllIdsForType(TEAM, all, 2005));
        assertFalse(ItemIdUtils.matchesAllIdsForType(TEAM, all, 2006));
    }
}
