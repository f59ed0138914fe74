/*
 * Tests the camera and gallery flow on visit 1002 and the reaction to a visit removed by a sync
 * while the camera is open. Captures are checked as JPEG files in the app's pictures folder, each
 * with a PICTURE row for the job. The gallery deletes only a selected photo, removing both its
 * file and its row, and the camera's count follows. The finish menu item then marks the remaining
 * photos. In the second test, the fake SyncServer receives a status-60 upload for visit 1003 from
 * the team. A user sync then brings that down, and the return dialog clears the back stack.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.sync.SomaSyncManager;
import io.reactivex.schedulers.Schedulers;
import app.AppFlow;
import app.media.ImageStore;
import app.res.ViewIds;
import app.ui.binding.CameraViewBinding;
import app.ui.binding.LinearButtonBinding;
import app.ui.binding.RecyclerListBinding;
import app.ui.binding.SpinnerEditBinding;
import app.visit.ui.SuspendNoAccessFragment;
import app.visit.ui.VisitsHomeFragment;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import server.SyncServer;

/** The camera's captures, the gallery, the finish item and a visit removed while the camera is open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class CameraGalleryTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    private static boolean isJpeg(File file) throws Exception {
        // A JPEG file begins with the bytes 0xFF 0xD8, so only the first two bytes are read.
        try (FileInputStream in = new FileInputStream(file)) {
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    @Test
    public void capturesAreSavedReviewedAndDeletedInTheGalleryAndFinishRunsTheStage() throws Exception {
        VisitsActivity activity = AppFlow.login();
        // Grants camera and location access, so the camera can open and captures can be taken.
        VisitScreen.allowCameraAndLocation(activity);
        VisitScreen screen = VisitScreen.open(activity, 1002);
        // Selects job 2003, so captures are filed against it.
        screen.tapJobs(2003);
        // On the visit screen the zoom-out button opens the camera.
        screen.views.zoomOutButton.performClick();

        // Each capture: a JPEG under the app's pictures folder and a PICTURE row for job 2003.
        CameraViewBinding camera = screen.takePhotos(3);
        assertEquals("Photos: 3", camera.cameraTextView.getText().toString());
        // Ordering by ID lists the rows in capture order, so rows.get(1) below is the second photo
        // taken.
        List<String[]> rows = VisitScreen.rows("SELECT IMAGE_URL FROM PICTURE WHERE RECORD_ID = 2003 ORDER BY ID");
        assertEquals(3, rows.size());
        File folder = ImageStore.getPicturesDir(activity);
        for (String[] row : rows) {
            File file = new File(row[0]);
            assertEquals(folder, file.getParentFile());
            // File names carry the job id, for example JOB_2003_IMG_ for job 2003.
            assertTrue(file.getName().startsWith("JOB_2003_IMG_"));
            assertTrue(isJpeg(file));
        }

        // The thumbnail opens the gallery; a cleared selection deletes nothing, a selected photo goes.
        camera.cameraSecondButton.performClick();
        Fragment gallery = screen.dialog(GalleryFragment.FRAGMENT_TAG);
        RecyclerView photos = RecyclerListBinding.bind(gallery.getView()).recyclerView;
        assertEquals(3, photos.getAdapter().getItemCount());
        VisitScreen.clickRow(photos, 0);
        // Selecting a photo and then clearing the selection leaves nothing to delete, so the
        // delete that follows removes none of the three.
        shadowOf(activity).clickMenuItem(ViewIds.menu_clear);
        shadowOf(activity).clickMenuItem(ViewIds.menu_delete);
        assertEquals(3, photos.getAdapter().getItemCount());
        VisitScreen.clickRow(photos, 1);
        // Only the photo at position 1 is selected when delete runs. idle lets the deletion finish
        // before the checks.
        shadowOf(activity).clickMenuItem(ViewIds.menu_delete);
        AppFlow.idle();
        assertEquals(2, photos.getAdapter().getItemCount());
        // The deletion removes the file from disk and its PICTURE row, and the camera's count
        // drops to 2.
        assertFalse(new File(rows.get(1)[0]).exists());
        assertEquals("0", VisitScreen.value("SELECT COUNT(*) FROM PICTURE WHERE IMAGE_URL = ?", rows.get(1)[0]));
        assertEquals("2", VisitScreen.value("SELECT COUNT(*) FROM PICTURE WHERE RECORD_ID = 2003"));
        assertEquals("Photos: 2", camera.cameraTextView.getText().toString());

        // Back on the camera, the finish item runs the stage's action (in-progress photos).
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(ViewIds.action_finish);
        assertTrue(screen.shows("Successfully added photos to selected job(s)."));
        assertTrue(screen.top() instanceof VisitDetailFragment);
        // Finishing sets STATUS to 1 on both remaining photos of job 2003.
        assertEquals("2", VisitScreen.value("SELECT COUNT(*) FROM PICTURE WHERE RECORD_ID = 2003 AND STATUS = 1"));
    }

    @Test
    public void aVisitRemovedByASyncWhileTheCameraIsOpenShowsTheReturnDialog() throws Exception {
        VisitsActivity activity = AppFlow.login();
        VisitScreen.allowCameraAndLocation(activity);
        // The camera for a no-access report of visit 1003.
        VisitScreen screen = VisitScreen.open(activity, 1003);
        // The suspend-all menu item opens the suspend and no-access form for visit 1003.
        shadowOf(activity).clickMenuItem(ViewIds.menu_suspend_all);
        SpinnerEditBinding form = SpinnerEditBinding.bind(screen.<Fragment>dialog(SuspendNoAccessFragment.TAG).getView());
        // Chooses the spinner entry at position 1. Confirming it leads to the camera, as the next
        // assert shows.
        form.spinner.setSelection(1);
        form.firstButton.performClick();
        assertTrue(screen.top() instanceof CameraFragment);

        // Another phone of the team closes visit 1003; the next sync brings that down.
        JsonObject team = SyncServer.running().store().teamForToken("7c1e2a90-team-7");
        // Visit 1003 is uploaded with status 60 and CHANGED set to 1.
        SyncServer.running().store().uploadVisits(team, JsonParser.parseString(
                "{\"Data\":{\"Visits\":[{\"VisitID\":1003,\"Changed\":1,\"VisitStatusID\":60}]}}").getAsJsonObject());
        // The sync is subscribed on the io scheduler and blocked on, so the removal has been
        // applied before the checks below.
        SomaSyncManager.getInstance().startUserSync(activity).subscribeOn(Schedulers.io()).blockingSubscribe();

        // While the camera is open, the removed visit brings up the home dialog.
        VisitsHomeFragment dialog = screen.dialog(VisitsHomeFragment.TAG);
        assertNotNull(dialog);
        // Its button returns to the visits list. idle lets the fragment transactions run.
        LinearButtonBinding.bind(dialog.getView()).button.performClick();
        AppFlow.idle();
        // Every screen pushed for the visit, including the camera, is popped from the back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(screen.shows("Riverside Retail Park"));
    }
}
