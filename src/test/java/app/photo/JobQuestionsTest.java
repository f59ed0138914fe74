package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.ui.binding.ListInputBinding;
import app.ui.binding.PercentItemBinding;
import app.ui.binding.RecyclerOnlyBinding;
import app.visit.ui.JobAttributeDialogFragment;

/** Answering a job's attribute questions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class JobQuestionsTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    /** The job row's questions button -> the job's questions; the row of the first question -> its dialog. */
    static JobAttributeDialogFragment firstQuestion(VisitScreen s, int row) {
        PercentItemBinding.bind(s.views.optionsList.findViewHolderForAdapterPosition(row).itemView).backButton.performClick();
        assertTrue(s.top() instanceof JobAttachmentListFragment);
        VisitScreen.clickRow(RecyclerOnlyBinding.bind(s.top().getView()).recyclerView, 0);
        return s.dialog(JobAttributeDialogFragment.TAG);
    }

    static String answers() {
        return VisitScreen.rows("SELECT ID, VALUE, CHANGED FROM JOB_ATTRIBUTE_REPORT WHERE ID IN (3004, 3005) ORDER BY ID")
                .stream().map(Arrays::toString).collect(Collectors.joining());
    }

    /** Back from the questions to the visit screen. */
    static void back(VisitScreen s) {
        s.activity.onBackPressed();
        assertTrue(s.top() instanceof VisitDetailFragment);
        s.again();
    }

    @Test
    public void questionsAreAnsweredSavedAndShownAndRequiredOnesGateCompletion() throws Exception {
        VisitScreen s = VisitScreen.open(AppFlow.login(), 1002);
        // The in-progress job 2003 has a required question without an answer: it cannot be completed.
        s.tapJobs(2003);
        s.views.saveButton.performClick();
        AppFlow.idle();
        assertTrue(s.shows("This job has questions that still need an answer."));
        assertTrue(s.top() instanceof VisitDetailFragment);

        // A number question: an empty answer is refused and the dialog stays; a number is saved and shown back.
        JobAttributeDialogFragment dialog = firstQuestion(s, 0);
        ListInputBinding entry = ListInputBinding.bind(dialog.getView());
        assertEquals("Bags of litter collected", entry.statusText.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, entry.queryInput.getInputType());
        entry.addEntryButton.performClick();
        AppFlow.idle();
        assertTrue(AppFlow.viewTexts(dialog.getDialog().getWindow().getDecorView()).contains("You must enter a value"));
        assertNotNull(s.dialog(JobAttributeDialogFragment.TAG));
        entry.queryInput.setText("12");
        entry.addEntryButton.performClick();
        assertNull(s.dialog(JobAttributeDialogFragment.TAG));
        assertTrue(s.shows("Bags of litter collected *"));
        assertTrue(s.shows("12"));
        assertEquals("[3004, 12, 1][3005, , 0]", answers());

        // A pick-list question: its options are listed and a tap saves the chosen one.
        back(s);
        dialog = firstQuestion(s, 1);
        entry = ListInputBinding.bind(dialog.getView());
        assertEquals("[Chemical used, Glyphosate 360, Selective herbicide, None]", AppFlow.viewTexts(dialog.getView()).toString());
        VisitScreen.clickRow(entry.entryList, 1);
        assertNull(s.dialog(JobAttributeDialogFragment.TAG));
        assertTrue(s.shows("Selective herbicide"));
        assertEquals("[3004, 12, 1][3005, 2, 1]", answers());

        // Answered, job 2003 goes on to completion (the after photos).
        back(s);
        s.tapJobs(2003);
        s.views.saveButton.performClick();
        assertTrue(s.top() instanceof CameraFragment);
    }
}
