package app.photo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import app.AppFlow;
import app.data.MaintDatabaseHelper;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.VisitRepository;
import app.maint.list.TaskAdapter;
import app.res.ViewIds;
import app.ui.binding.CameraViewBinding;
import app.ui.binding.SettingsScreenBinding;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** Steps on the visit detail screen and the camera, as a user takes them (shared by the job-state tests). */
final class VisitScreen {
    final VisitsActivity activity;
    final int visitId;
    SettingsScreenBinding views;

    private VisitScreen(VisitsActivity activity, int visitId) {
        this.activity = activity;
        this.visitId = visitId;
    }

    /** Taps the visit's row in the shown visits tab and returns its detail screen. */
    static VisitScreen open(VisitsActivity activity, int visitId) throws Exception {
        RecyclerView list = AppFlow.shownList(activity.findViewById(ViewIds.visitViewPager));
        Field items = TaskAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        Job[] visits = (Job[]) items.get(list.getAdapter());
        int row = -1;
        for (int i = 0; i < visits.length; i++) if (visits[i].getVisitId() == visitId) row = i;
        assertTrue("visit " + visitId + " listed", row >= 0);
        clickRow(list, row);
        VisitScreen screen = new VisitScreen(activity, visitId);
        screen.views = SettingsScreenBinding.bind(screen.fragment().getView());
        return screen;
    }

    /** The visit detail screen after returning to it (its view is made anew). */
    VisitScreen again() {
        AppFlow.idle();
        views = SettingsScreenBinding.bind(fragment().getView());
        return this;
    }

    VisitDetailFragment fragment() {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(VisitDetailFragment.BACK_STACK_TAG);
        assertNotNull(f);
        return (VisitDetailFragment) f;
    }

    Job visit() {
        return VisitRepository.getInstance().findVisitById(visitId);
    }

    /** Taps the rows of the given jobs. */
    void tapJobs(int... jobIds) {
        Job2[] jobs = visit().getJobs();
        for (int id : jobIds)
            for (int i = 0; i < jobs.length; i++)
                if (jobs[i].getJobId() == id) clickRow(views.optionsList, i);
    }

    /** The fragment shown in the activity's container now. */
    Fragment top() {
        AppFlow.idle();
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    <T extends Fragment> T dialog(String tag) {
        AppFlow.idle();
        @SuppressWarnings("unchecked") T f = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    /** On the camera screen: take n pictures (a moment apart, as a hand does), then tap the finish item. */
    void takePhotosAndFinish(int n) throws InterruptedException {
        takePhotos(n);
        shadowOf(activity).clickMenuItem(ViewIds.action_finish);
        AppFlow.idle();
    }

    CameraViewBinding takePhotos(int n) throws InterruptedException {
        Fragment camera = top();
        assertTrue(camera instanceof CameraFragment);
        CameraViewBinding cam = CameraViewBinding.bind(camera.getView());
        for (int i = 0; i < n; i++) {
            Thread.sleep(5);
            cam.cameraButton.performClick();
            AppFlow.idle();
        }
        return cam;
    }

    /** The user allows the camera and location; the phone has a GPS fix (taken two minutes ago). */
    static void allowCameraAndLocation(VisitsActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.95);
        fix.setLongitude(-1.15);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() - 120000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    boolean shows(String text) {
        AppFlow.idle();
        return AppFlow.screenTexts(activity).contains(text);
    }

    /** The position of the first row showing the text. */
    static int rowWithText(RecyclerView list, String text) {
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            layout(list);
            if (AppFlow.viewTexts(list.findViewHolderForAdapterPosition(row).itemView).contains(text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        AppFlow.idle();
    }

    /** All texts under a view (e.g. a dialog's), shown or not. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Scrolls the list to the row and taps it. */
    static void clickRow(RecyclerView list, int row) {
        list.scrollToPosition(row);
        layout(list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AppFlow.idle();
    }

    /** The rows of a query on the app's database, each as its columns' text. */
    static List<String[]> rows(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Context c = RuntimeEnvironment.getApplication();
        List<String[]> out = new ArrayList<>();
        try (Cursor cursor = MaintDatabaseHelper.getInstance(c).getReadableDatabase().rawQuery(sql, a)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = cursor.getString(i);
                out.add(row);
            }
        }
        return out;
    }

    static String value(String sql, Object... args) {
        List<String[]> r = rows(sql, args);
        return r.isEmpty() ? null : r.get(0)[0];
    }
}
