/*
 * Drives the job catalogue dialog on extra-works visit 1003 to add jobs from the phone. The
 * catalogue lists sections folded. Tapping a section unfolds its jobs, and tapping a job chooses
 * it. The search box filters the sections while keeping earlier choices. Confirming adds the
 * chosen jobs with negative phone ids, report status 40 and CHANGED 1, together with their
 * questions, next to the downloaded job 2005.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.ui.binding.EditRecyclerBinding;
import app.visit.ui.OperativeSearchFragment;

/** Adding jobs to a visit from the job catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AddJobsTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    /**
     * The list is measured and laid out at a fixed 1000 by 3000 pixels, so the RecyclerView
     * creates view holders that findViewHolderForAdapterPosition can return. Each row's texts are
     * joined with "|".
     */
    static List<String> rows(RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(String.join("|", AppFlow.viewTexts(list.findViewHolderForAdapterPosition(i).itemView)));
        return out;
    }

    @Test
    public void chosenCatalogueJobsAreAddedWithTheirQuestions() throws Exception {
        VisitScreen s = VisitScreen.open(AppFlow.login(), 1003);
        // On this screen the zoom-in button opens the job catalogue dialog.
        s.views.zoomInButton.performClick();
        OperativeSearchFragment catalogue = s.dialog(OperativeSearchFragment.OPERATIVE_SEARCH_TAG);
        EditRecyclerBinding views = EditRecyclerBinding.bind(catalogue.getView());
        RecyclerView list = views.editListRecyclerView;
        // The extra-works visit's catalogue: its sections, folded; a tap unfolds one.
        assertEquals("[Hard Surfaces, Trees, Waste Removal]", rows(list).toString());
        // Tapping section 0 (Hard Surfaces) unfolds it, which inserts its job at position 1.
        VisitScreen.clickRow(list, 0);
        assertEquals("[Hard Surfaces, Weed Spraying, Trees, Waste Removal]", rows(list).toString());
        // Position 1 is now Weed Spraying, so this tap chooses it.
        VisitScreen.clickRow(list, 1);
        // The search keeps the chosen job chosen.
        views.editListEditText.setText("FLY ");
        AppFlow.idle();
        assertEquals("[Waste Removal]", rows(list).toString());
        // Unfolds Waste Removal, and the next tap chooses its job at position 1, Fly-tip Removal.
        VisitScreen.clickRow(list, 0);
        VisitScreen.clickRow(list, 1);
        // Confirms the choice. idle lets the jobs be written and the dialog close.
        views.editListButton.performClick();
        AppFlow.idle();
        assertNull(s.dialog(OperativeSearchFragment.OPERATIVE_SEARCH_TAG));
        // The visit lists the added jobs (phone ids), not started and flagged for upload, with their questions.
        assertTrue(s.shows("Jobs: 3"));
        assertTrue(s.shows("Hard Surfaces - Weed Spraying"));
        assertTrue(s.shows("Waste Removal - Fly-tip Removal"));
        // The added jobs get the phone ids -3 and -2. Each carries its catalogue questions: Weed
        // Spraying has "Chemical used", and Fly-tip Removal has none. The section prefix is
        // stripped from the display names before comparing.
        assertEquals("[-3 Weed Spraying [Chemical used], -2 Fly-tip Removal [], 2005 Tree Inspection [Tree condition]]",
                Arrays.toString(Arrays.stream(s.visit().getJobs()).map(j -> j.getJobId() + " " + j.getDisplayName().replaceAll(".* - ", "")
                        + " " + Arrays.toString(Arrays.stream(j.getAttributes()).map(q -> q.name).toArray())).toArray()));
        // All three report rows have status 40. CHANGED is 1 only for the two added jobs, which
        // marks them for upload, and stays 0 for the downloaded 2005.
        assertEquals("[[-3, 40, 1], [-2, 40, 1], [2005, 40, 0]]", VisitScreen.rows("SELECT j.ID, r.STATUS, r.CHANGED FROM JOB j"
                + " JOIN JOB_REPORT r ON r.ID = j.ID WHERE j.VISIT_ID = 1003 ORDER BY j.ID").stream().map(Arrays::toString).collect(Collectors.toList()).toString());
        // The added job's question is stored with its report row and marked mandatory.
        assertEquals("[Chemical used, 1]", Arrays.toString(VisitScreen.rows("SELECT a.DESCRIPTION, a.MANDATORY FROM JOB_ATTRIBUTE a"
                + " JOIN JOB_ATTRIBUTE_REPORT r ON r.ID = a.ID WHERE a.JOB_ID = -3").get(0)));
    }
}
