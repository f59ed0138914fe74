/*
 * Covers job actions on a visit's detail screen: in-progress photos, suspending a job, recording
 * no access for the whole visit, and cancelling jobs. Each step goes through VisitScreen, which
 * taps rows, buttons and menu items as a user would. Each outcome is read back with SQL on the app
 * database and with the texts on screen. Two helpers turn visible choices into stored data:
 * fillReasonForm picks a spinner reason by its text, and reason looks up the pick-list id that the
 * saved row must hold.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppFlow;
import app.data.MasterJobs;
import app.data.PickLists;
import app.database.table.JobType;
import app.lansatro.JobListing;
import app.lansatro.JobSection;
import app.lansatro.JobSummary;
import app.res.ViewIds;
import app.ui.binding.RecyclerOnlyBinding;
import app.ui.binding.SpinnerEditBinding;
import app.visit.ui.CancelJobsFragment;
import app.visit.ui.SuspendNoAccessFragment;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import static org.robolectric.Shadows.shadowOf;

/** In-progress photos, suspending jobs, no access and cancelling jobs from the visit detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SuspendNoAccessCancelTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    /** The id of a pick-list reason by its text. */
    private static int reason(VisitsActivity activity, int header, String name) {
        // Scans the items of the pick list with that header id and returns the id of the first
        // item whose name matches exactly. An unknown text fails the test rather than give a
        // default id.
        for (JobSummary item : PickLists.getItemsForHeader(activity, header)) if (item.name.equals(name)) return item.id;
        throw new AssertionError(name);
    }

    /** In the suspend / no-access form: the reason chosen by its text, the comments typed, then confirmed. */
    private static void fillReasonForm(VisitScreen screen, String reason, String comments) {
        // The form is found by its fragment tag, so it must already be shown when this helper is
        // called.
        SpinnerEditBinding form = SpinnerEditBinding.bind(screen.<Fragment>dialog(SuspendNoAccessFragment.TAG).getView());
        Spinner reasons = form.spinner;
        // Selects each position whose item equals the text, so if several match, the last one
        // wins. With no match the spinner keeps its current item, and only the later check of the
        // stored reason id reveals it.
        for (int i = 0; i < reasons.getCount(); i++) if (reason.equals(reasons.getItemAtPosition(i))) reasons.setSelection(i);
        form.editText.setText(comments);
        // firstButton confirms the form. Callers then expect the camera screen, which
        // takePhotosAndFinish asserts.
        form.firstButton.performClick();
    }

    @Test
    public void inProgressPhotosSuspendAndNoAccessOnAStartedVisit() throws Exception {
        VisitsActivity activity = AppFlow.login();
        VisitScreen.allowCameraAndLocation(activity);
        VisitScreen screen = VisitScreen.open(activity, 1002);

        // In-progress photos of job 2003.
        screen.tapJobs(2003);
        // With job 2003 selected, this tap leads to the camera, as the assertion in
        // takePhotosAndFinish requires. The two photos are then counted under photo type 3.
        screen.views.zoomOutButton.performClick();
        screen.takePhotosAndFinish(2);
        assertTrue(screen.shows("Successfully added photos to selected job(s)."));
        assertEquals("2", VisitScreen.value("SELECT COUNT(*) FROM PICTURE WHERE RECORD_ID = 2003 AND PHOTO_TYPE = 3"));

        // Suspend job 2003: a reason of pick list 363, comments, a photo.
        screen = screen.again();
        screen.tapJobs(2003);
        // applyButton with job 2003 selected opens the form found by SuspendNoAccessFragment.TAG.
        screen.views.applyButton.performClick();
        fillReasonForm(screen, "Heavy rain", "Rain stopped work");
        screen.takePhotosAndFinish(1);
        assertEquals("110", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2003"));
        assertEquals(String.valueOf(reason(activity, 363, "Heavy rain")), VisitScreen.value("SELECT SUSPENDED_REASON_ID_PKL FROM JOB_REPORT WHERE ID = 2003"));
        assertEquals("Rain stopped work", VisitScreen.value("SELECT SUSPEND_COMMENTS FROM JOB_REPORT WHERE ID = 2003"));
        // After the suspend, no labour timing row of job 2003 may still have an END_TIME of 0.
        assertEquals("0", VisitScreen.value("SELECT COUNT(*) FROM JOB_LABOUR_USED_TIMINGS T JOIN JOB_LABOUR_USED L"
                + " ON L.ID = T.JOB_LABOUR_USED_ID WHERE L.JOB_ID = 2003 AND T.END_TIME = 0"));
        assertTrue(screen.shows("Suspended"));

        // No access (menu): a reason of pick list 354, comments, a photo -> the visit's no-access report.
        AppFlow.letMessageTimeOut();
        // This menu item acts on the whole visit, not on the selected jobs. It opens the same
        // SuspendNoAccessFragment form, here with the reasons of pick list 354, as the reason
        // check below shows.
        shadowOf(activity).clickMenuItem(ViewIds.menu_suspend_all);
        fillReasonForm(screen, "Gate locked", "Gate locked, no answer");
        screen.takePhotosAndFinish(1);
        assertTrue(screen.shows("No Access record has been successfully added for this Visit."));
        // The report row appears in the background, so await polls until visit 1002 has exactly
        // one.
        assertTrue(AppFlow.await(() -> VisitScreen.value("SELECT COUNT(*) FROM NO_ACCESS_REPORT WHERE VISIT_ID = 1002").equals("1")));
        // value returns the first column of the first row, so these reads without a WHERE clause
        // check the report just counted.
        assertEquals(String.valueOf(reason(activity, 354, "Gate locked")), VisitScreen.value("SELECT NO_ACCESS_REASON_ID_PKL FROM NO_ACCESS_REPORT"));
        assertEquals("Gate locked, no answer", VisitScreen.value("SELECT COMMENTS FROM NO_ACCESS_REPORT"));
        // The latitude is the one from the fix that allowCameraAndLocation simulated, though this
        // visit was not given it in this test.
        assertEquals("52.95", VisitScreen.value("SELECT LATITUDE FROM NO_ACCESS_REPORT"));
        assertEquals("1", VisitScreen.value("SELECT COUNT(*) FROM PICTURE WHERE RECORD_ID = 1002 AND PHOTO_TYPE = 4"));
    }

    @Test
    public void cancellingTakesAReasonAndIsRefusedForMostOfManyJobs() throws Exception {
        VisitsActivity activity = AppFlow.login();
        // Visit 1001 has jobs 2001 and 2002; two more are added from the job catalogue.
        List<JobListing> catalogue = new ArrayList<>();
        // Flattens every section of the maintenance-visit catalogue into one list. The first two
        // listings are then saved onto visit 1001, which brings it to the four rows asserted next.
        for (Object section : MasterJobs.getJobs(JobType.maintenanceVisit)) catalogue.addAll(((JobSection) section).getItems());
        MasterJobs.saveJobs(catalogue.subList(0, 2).toArray(new JobListing[0]), 1001, activity);
        VisitScreen screen = VisitScreen.open(activity, 1001);
        assertEquals(4, screen.views.optionsList.getAdapter().getItemCount());

        // All 4 selected: more than 3 and more than 80% -> refused; OK clears the selection.
        screen.views.backButton.performClick();
        // With all four jobs selected, applyButton must raise the refusal AlertDialog instead of
        // adding a CancelJobsFragment.
        screen.views.applyButton.performClick();
        AlertDialog sorry = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(sorry);
        assertEquals("You cannot cancel all the jobs. Please select the specific jobs you cannot complete.",
                shadowOf(sorry).getMessage().toString());
        assertNull(screen.dialog(CancelJobsFragment.CANCEL_JOBS_TAG));
        // The negative button is the OK that clears the selection. idle lets that finish before
        // single jobs are tapped.
        sorry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();

        // Job 2001 alone: the reasons of CancelJobsAdapter; one tapped cancels it with that reason.
        screen.tapJobs(2001);
        screen.views.applyButton.performClick();
        RecyclerView reasons = RecyclerOnlyBinding.bind(screen.<Fragment>dialog(CancelJobsFragment.CANCEL_JOBS_TAG).getView()).recyclerView;
        // A single tap on a reason row both cancels the job and closes the dialog, as the null
        // check that follows requires.
        VisitScreen.clickRow(reasons, VisitScreen.rowWithText(reasons, "Cancelled by client"));
        assertNull(screen.dialog(CancelJobsFragment.CANCEL_JOBS_TAG));
        assertEquals("100", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2001"));
        // The stored reason must be the id of the tapped text in pick list 357.
        assertEquals(String.valueOf(reason(activity, 357, "Cancelled by client")), VisitScreen.value("SELECT CANCELLED_REASON_PKL FROM JOB_REPORT WHERE ID = 2001"));
        // Job 2002 was not selected and must keep status 40.
        assertEquals("40", VisitScreen.value("SELECT STATUS FROM JOB_REPORT WHERE ID = 2002"));
        assertTrue(screen.shows("Cancelled"));
    }
}
