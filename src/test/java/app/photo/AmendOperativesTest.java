/*
 * Drives adding and removing operatives on in-progress job 2003 of visit 1002 through the real UI.
 * Each change is checked in memory and in JOB_LABOUR_USED_TIMINGS. The flash button opens the add
 * or remove choice, which leads to an operatives list where names are tapped and then confirmed.
 * Removing every operative is refused, and removing one ends its open labour row. Adding offers
 * only operatives not on the job, and one saved as non-compliant for the job is left out and
 * listed in a dialog.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.jobsync.OperativeDbWriter;
import app.lansatro.Job2;
import app.ui.binding.TextRecyclerBinding;
import app.ui.binding.TwoButtonBinding;
import app.visit.ui.AoTypeChoiceFragment;
import app.visit.ui.NonCompliantListFragment;

/** Amending operatives on an in-progress job of a started visit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AmendOperativesTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared app state so the test starts from fresh data and no logged-in screen.
        AppFlow.reset();
    }

    /** Operatives button -> add (1) or remove (2) -> the operatives screen. */
    static TextRecyclerBinding amend(VisitScreen s, boolean add) {
        // On the visit screen the flash button opens the add or remove choice dialog.
        s.views.flashButton.performClick();
        AoTypeChoiceFragment choice = s.dialog(AoTypeChoiceFragment.AO_TYPE_TAG);
        TwoButtonBinding buttons = TwoButtonBinding.bind(choice.getView());
        (add ? buttons.firstButton : buttons.secondButton).performClick();
        // Both choices lead to the operatives screen on top of the visit.
        assertTrue(s.top() instanceof OperativesFragment);
        return TextRecyclerBinding.bind(s.top().getView());
    }

    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Takes the second text of each row as the operative's name and sorts the names, so the
        // assert does not depend on list order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(AppFlow.viewTexts(list.findViewHolderForAdapterPosition(i).itemView).get(1));
        out.sort(null);
        return out;
    }

    static void tap(RecyclerView list, String name) {
        // Finds the row showing the given name and clicks it.
        VisitScreen.clickRow(list, VisitScreen.rowWithText(list, name));
    }

    /** The operatives on the job, in memory and as open labour rows. */
    static String onJob(VisitScreen s, int jobId) {
        // Reads the visit from the screen, and .get() fails the test if the job is missing.
        Job2 job = Arrays.stream(s.visit().getJobs()).filter(j -> j.getJobId() == jobId).findFirst().get();
        StringBuilder rows = new StringBuilder();
        // A labour timing with END_TIME 0 is still open. Its operative ids are joined with commas
        // in id order.
        for (String[] r : VisitScreen.rows("SELECT t.OPERATIVE_ID FROM JOB_LABOUR_USED_TIMINGS t JOIN JOB_LABOUR_USED l ON t.JOB_LABOUR_USED_ID = l.ID"
                + " WHERE l.JOB_ID = ? AND t.END_TIME = 0 ORDER BY t.OPERATIVE_ID", jobId)) rows.append(rows.length() == 0 ? "" : ",").append(r[0]);
        // The result has the form "[701, 702] rows 701,702": the job's operative ids, then the
        // open labour rows.
        return Arrays.toString(Arrays.stream(job.getOperatives()).mapToInt(t -> t.id).sorted().toArray()) + " rows " + rows;
    }

    @Test
    public void operativesAreAddedAndRemovedOnInProgressJobsAndLabourFollows() throws Exception {
        VisitScreen s = VisitScreen.open(AppFlow.login(), 1002);
        // As the visits download delivers it: Jo Patel (703) is non-compliant for the in-progress job 2003.
        OperativeDbWriter.saveOperativesNonCompliant(new JSONArray(
                "[{\"OperativeID\":703,\"JobID\":2003,\"VisitID\":1002,\"Reason\":\"No site induction\",\"AttemptedStartDate\":0}]"),
                RuntimeEnvironment.getApplication());
        // Selects job 2003, so the operatives actions apply to it.
        s.tapJobs(2003);
        // Job 2003 starts with operatives 701 and 702, each with an open labour row.
        assertEquals("[701, 702] rows 701,702", onJob(s, 2003));

        // Removing every operative of the job is refused; nothing changes.
        TextRecyclerBinding remove = amend(s, false);
        assertEquals("[Alex Reid, Sam Carter]", names(remove.textListRecyclerView).toString());
        tap(remove.textListRecyclerView, "Sam Carter");
        tap(remove.textListRecyclerView, "Alex Reid");
        // Both names are selected, which would leave the job with no operative.
        remove.textListButton.performClick();
        assertTrue(s.top() instanceof VisitDetailFragment);
        assertTrue(s.shows("Unable to remove operatives. You must leave at least 1 operative on the selected jobs."));
        // The refused removal leaves both the operatives and the labour rows as they were.
        assertEquals("[701, 702] rows 701,702", onJob(s, 2003));

        // Removing one ends its labour row.
        AppFlow.letMessageTimeOut();
        // again() returns to the visit screen, and job 2003 is selected once more.
        s.again().tapJobs(2003);
        remove = amend(s, false);
        tap(remove.textListRecyclerView, "Alex Reid");
        remove.textListButton.performClick();
        assertTrue(s.top() instanceof VisitDetailFragment);
        assertTrue(s.shows("Successfully removed 1 operatives."));
        assertTrue(s.shows("Operatives: 1"));
        // Removing Alex Reid leaves 701, so Alex Reid is 702 and Sam Carter is 701. Only 701's
        // labour row is still open.
        assertEquals("[701] rows 701", onJob(s, 2003));

        // Adding offers the operatives not on the job; the non-compliant one is left out and listed.
        AppFlow.letMessageTimeOut();
        s.again().tapJobs(2003);
        TextRecyclerBinding add = amend(s, true);
        // Sam Carter is already on the job and not offered. Alex Reid, removed above, and Jo Patel
        // (703) are offered.
        assertEquals("[Alex Reid, Jo Patel]", names(add.textListRecyclerView).toString());
        tap(add.textListRecyclerView, "Alex Reid");
        tap(add.textListRecyclerView, "Jo Patel");
        // Both are chosen, but Jo Patel is non-compliant for job 2003.
        add.textListButton.performClick();
        NonCompliantListFragment listed = s.dialog(NonCompliantListFragment.NON_COMPLIANT_TAG);
        // The non-compliant operative is listed by name in its own dialog.
        assertEquals("[These operatives are not compliant., Jo Patel, OK]", AppFlow.viewTexts(listed.getView()).toString());
        assertTrue(s.top() instanceof VisitDetailFragment);
        assertTrue(s.shows("Successfully added 1 operatives."));
        // Only Alex Reid (702) is added back with a new open labour row, and 703 is left off.
        assertEquals("[701, 702] rows 701,702", onJob(s, 2003));
    }
}
