/*
 * Drives one visit's job through completion in a Robolectric activity. A first save on the
 * in-progress job is refused while a required question is unanswered. The question is then
 * answered in its dialog. A second save, followed by one after photo, completes the job. Results
 * are checked on screen and in the local database through VisitScreen.value queries, so the test
 * depends on the seed state that AppFlow.reset leaves before each run.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** Completing in-progress jobs with after photos, refused while a required question is open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class CompleteJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the job's starting status and its unanswered question come
        // from the reset state.
        AppFlow.reset();
    }

    @Test
    public void completingNeedsTheRequiredAnswersThenAfterPhotosCompleteTheJob() throws Exception {
        VisitsActivity activity = AppFlow.login();
        // Granted before the visit opens, since the completion path ends in the camera and records
        // a location.
        VisitScreen.allowCameraAndLocation(activity);
        // Visit 1002: job 2003 is in progress (Sam Carter and Alex Reid on it); its question
        // "Bags of litter collected" is required and not answered yet.
        VisitScreen screen = VisitScreen.open(activity, 1002);
        screen.tapJobs(2003);
        screen.views.saveButton.performClick();
        assertTrue(screen.shows("This job has questions that still need an answer."));
        assertTrue(screen.top() instanceof VisitDetailFragment);
        // The refused save leaves the job report status at its starting value 80; it changes only
        // after the answer is given and the photo is taken.
        assertEquals("80", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2003"));

        // The job's questions: answer the required one.
        RecyclerView jobs = screen.views.optionsList;
        int row = VisitScreen.rowWithText(jobs, "Hard Surfaces - Litter Pick");
        // This button on the job's row opens the job's question list, which becomes the top
        // fragment read on the next line.
        PercentItemBinding.bind(jobs.findViewHolderForAdapterPosition(row).itemView).backButton.performClick();
        Fragment questions = screen.top();
        RecyclerView list = RecyclerOnlyBinding.bind(questions.getView()).recyclerView;
        // The row is matched with the trailing asterisk as the list shows it.
        VisitScreen.clickRow(list, VisitScreen.rowWithText(list, "Bags of litter collected *"));
        ListInputBinding answer = ListInputBinding.bind(screen.<Fragment>dialog(JobAttributeDialogFragment.TAG).getView());
        answer.queryInput.setText("4");
        answer.addEntryButton.performClick();
        // Back pops the question list and returns to the visit screen.
        activity.onBackPressed();

        // A fresh VisitScreen is taken after the back navigation instead of reusing the views
        // bound before it.
        screen = screen.again();
        screen.tapJobs(2003);
        screen.views.saveButton.performClick();
        // One after photo is taken and the flow finished; this is the step that moves the job on.
        screen.takePhotosAndFinish(1);

        // The status goes from 80 to 120, and END_TIME is no longer zero, so completion stamped an
        // end time.
        assertEquals("120", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2003"));
        assertNotEquals("0", VisitScreen.value("SELECT END_TIME FROM JOB_REPORT WHERE ID = 2003"));
        // The open labour timings of the job are closed.
        assertEquals("0", VisitScreen.value("SELECT COUNT(*) FROM JOB_LABOUR_USED_TIMINGS T JOIN JOB_LABOUR_USED L"
                + " ON L.ID = T.JOB_LABOUR_USED_ID WHERE L.JOB_ID = 2003 AND T.END_TIME = 0"));
        // The job still has both of its timings, so completion ends them rather than deleting
        // them.
        assertEquals("2", VisitScreen.value("SELECT COUNT(*) FROM JOB_LABOUR_USED_TIMINGS T JOIN JOB_LABOUR_USED L"
                + " ON L.ID = T.JOB_LABOUR_USED_ID WHERE L.JOB_ID = 2003"));
        // The after photo (stage code 2) belongs to the job.
        assertEquals("2", VisitScreen.value("SELECT PHOTO_TYPE FROM PICTURE WHERE RECORD_ID = 2003"));
        // After the camera flow the visit detail is on top again, now labelled as ready to upload.
        assertTrue(screen.top() instanceof VisitDetailFragment);
        assertTrue(screen.shows("Ready To Upload"));
    }
}
