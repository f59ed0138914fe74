package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.sync.SomaSyncManager;
import app.AppFlow;
import app.data.LockerStore;
import app.jobsync.OperativeDbWriter;
import app.lansatro.VisitRepository;
import app.ui.binding.ButtonsTextBinding;
import app.ui.binding.TextRecyclerBinding;
import app.visit.ui.ConfirmFragment;
import app.visit.ui.HelpFragment;
import app.visit.ui.NoOperativesFragment;
import app.visit.ui.NonCompliantListFragment;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** Starting jobs from the visit detail, through operative selection and before photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    /** The site dialog's OK, then the operatives tapped by name and confirmed. */
    private static void chooseOperatives(VisitScreen screen, String... names) {
        ButtonsTextBinding site = ButtonsTextBinding.bind(screen.<Fragment>dialog(NoOperativesFragment.NO_OPERATIVES_TAG).getView());
        site.firstButton.performClick();
        Fragment selection = screen.top();
        assertTrue(selection instanceof OperativeSelectionFragment);
        TextRecyclerBinding list = TextRecyclerBinding.bind(selection.getView());
        for (String name : names) VisitScreen.clickRow(list.textListRecyclerView, VisitScreen.rowWithText(list.textListRecyclerView, name));
        list.textListButton.performClick();
    }

    @Test
    public void startingJobsKeepsNonCompliantOperativesOutAndMarksTheJobsInProgress() throws Exception {
        VisitsActivity activity = AppFlow.login();
        VisitScreen.allowCameraAndLocation(activity);
        // As the visits download delivers them: Jo Patel is not compliant for job 2001, and no one
        // of the team for job 2005.
        OperativeDbWriter.saveOperativesNonCompliant(new JSONArray("["
                + "{\"OperativeID\":703,\"JobID\":2001,\"VisitID\":1001,\"Reason\":\"Training expired\",\"AttemptedStartDate\":0},"
                + "{\"OperativeID\":701,\"JobID\":2005,\"VisitID\":1003,\"Reason\":\"No permit\",\"AttemptedStartDate\":0},"
                + "{\"OperativeID\":702,\"JobID\":2005,\"VisitID\":1003,\"Reason\":\"No permit\",\"AttemptedStartDate\":0},"
                + "{\"OperativeID\":703,\"JobID\":2005,\"VisitID\":1003,\"Reason\":\"No permit\",\"AttemptedStartDate\":0}]"), activity);

        VisitScreen screen = VisitScreen.open(activity, 1001);
        screen.tapJobs(2001, 2002);
        screen.views.saveButton.performClick();
        // The site dialog: name, instructions and address of the visit's site.
        ButtonsTextBinding site = ButtonsTextBinding.bind(screen.<Fragment>dialog(NoOperativesFragment.NO_OPERATIVES_TAG).getView());
        assertEquals("Northgate Estate", site.firstText.getText().toString());
        assertEquals("1 Northgate Road, Northgate NG1 4AB", site.fifthText.getText().toString());
        assertEquals("Cut all communal lawns.", site.secondText.getText().toString());

        chooseOperatives(screen, "Sam Carter", "Jo Patel");
        // Jo Patel is listed as not compliant; the camera opens for Sam Carter alone.
        NonCompliantListFragment listed = screen.dialog(NonCompliantListFragment.NON_COMPLIANT_TAG);
        assertNotNull(listed);
        assertTrue(AppFlow.viewTexts(listed.getView()).contains("Jo Patel"));
        listed.dismiss();
        screen.takePhotosAndFinish(1);
        ConfirmFragment started = screen.dialog(ConfirmFragment.TAG);
        assertTrue(AppFlow.viewTexts(started.getView()).contains("The jobs have started. Tap to close."));

        assertEquals("80", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2001"));
        assertEquals("80", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2002"));
        assertTrue(screen.shows("In Progress"));
        for (int job : new int[]{2001, 2002}) {
            assertEquals("701", VisitScreen.value("SELECT GROUP_CONCAT(T.OPERATIVE_ID) FROM JOB_LABOUR_USED_TIMINGS T"
                    + " JOIN JOB_LABOUR_USED L ON L.ID = T.JOB_LABOUR_USED_ID WHERE L.JOB_ID = ? AND T.END_TIME = 0", job));
        }
        // The start is stamped with the location fix, and the attempt with Jo Patel is recorded.
        assertTrue(AppFlow.await(() -> "52.95".equals(VisitScreen.value("SELECT START_LAT FROM JOB_REPORT WHERE ID = 2001"))));
        assertFalse("0".equals(VisitScreen.value("SELECT ATTEMPTED_START_DATE FROM OPERATIVES_NON_COMPLIANT WHERE OPERATIVE_ID = 703 AND JOB_ID = 2001")));

        // Visit 1003: every operative is non-compliant for its job -> the help dialog, the job on hold.
        activity.onBackPressed();
        screen = VisitScreen.open(activity, 1003);
        screen.tapJobs(2005);
        screen.views.saveButton.performClick();
        chooseOperatives(screen, "Sam Carter", "Alex Reid", "Jo Patel");
        assertNotNull(screen.dialog(HelpFragment.TAG));
        assertTrue(screen.top() instanceof OperativeSelectionFragment);
        assertEquals("105", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2005"));
    }

    /** Only the visit's second job started: the visit takes that job's start, not the unstarted first job's 0. */
    @Test
    public void startingOnlyALaterJobGivesTheVisitItsStartTime() throws Exception {
        VisitsActivity activity = AppFlow.login();
        VisitScreen.allowCameraAndLocation(activity);
        VisitScreen screen = VisitScreen.open(activity, 1001);
        screen.tapJobs(2002);
        screen.views.saveButton.performClick();
        chooseOperatives(screen, "Sam Carter");
        screen.takePhotosAndFinish(1);
        assertTrue(AppFlow.await(() -> VisitRepository.getInstance().findVisitById(1001).getStartDate().getTime() > 0));
    }

    /** The server turns web entry on for team 8: Start first opens the site's web-entry address, the next Start the site dialog. */
    @Test
    public void webEntryOnOpensTheSitePageBeforeTheJobsStart() throws Exception {
        VisitsActivity activity = AppFlow.login("team8", "Mower-88");
        assertTrue(AppFlow.await(() -> SomaSyncManager.getInstance().isWebEntryEnabled(activity)));
        VisitScreen screen = VisitScreen.open(activity, 1005);
        screen.tapJobs(2009);
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        screen.views.saveButton.performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://entry.example/sites/33", page.getData().toString());
        assertEquals("1", VisitScreen.value("SELECT URL_SHOWN FROM VISIT_REPORT WHERE ID = 1005"));
        screen.views.saveButton.performClick();
        assertNotNull(screen.dialog(NoOperativesFragment.NO_OPERATIVES_TAG));
    }

    /** Off for team 7 (a setting left on from before is turned off): Start opens the site dialog at once. */
    @Test
    public void webEntryOffOpensTheSiteDialogAtOnce() throws Exception {
        LockerStore.getInstance().setInt("web_entry", 1, RuntimeEnvironment.getApplication());
        VisitsActivity activity = AppFlow.login();
        assertTrue(AppFlow.await(() -> !SomaSyncManager.getInstance().isWebEntryEnabled(activity)));
        VisitScreen screen = VisitScreen.open(activity, 1003);
        screen.tapJobs(2005);
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        screen.views.saveButton.performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(screen.dialog(NoOperativesFragment.NO_OPERATIVES_TAG));
    }
}
