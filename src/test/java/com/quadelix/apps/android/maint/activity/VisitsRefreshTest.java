/*
 * Drives refresh and resume behaviour of the visits screen against the in-process sync server. It
 * covers the menu refresh's offline and locked messages, a round trip that uploads a completed job
 * and downloads a new visit, the stale-data prompt and resync brought by old sync times, and the
 * update prompt that follows the server's version. The server's data is one JsonObject shared by
 * every test in the run, so setUp deep-copies it and tearDown writes each saved top-level entry
 * back. serverData reaches that object by reflection, and serverRecord finds rows by an id field.
 * Sync ages are forced by rewriting TEAM_LAST_SYNC and read back through the sync manager, both in
 * epoch seconds.
 */
package com.quadelix.apps.android.maint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppFlow;
import app.data.JobReportRepository;
import app.data.LockerStore;
import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.database.table.LocationSource;
import app.lansatro.GpsFix;
import app.lansatro.VisitRepository;
import app.lock.SyncLock;
import app.res.ViewIds;
import app.visit.ui.ConfirmFragment2;
import api.sync.SomaSyncManager;
import server.SyncServer;
import server.SyncStore;

/** Menu refresh, the stale-data prompt, the 6-hour resync and the update prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class VisitsRefreshTest {

    private JsonObject serverBefore;

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
        VisitsListTest.clearListState();
        // A deep copy, so later edits to the live object, such as added visits and Version
        // changes, leave the snapshot intact.
        serverBefore = serverData().deepCopy();
    }

    /** The server replacement serves every test of the run: put its data back as it was. */
    @After
    public void tearDown() throws Exception {
        JsonObject data = serverData();
        // add replaces each saved key's value on the same object the server holds, so the server
        // itself sees the restored tables.
        for (Map.Entry<String, JsonElement> e : serverBefore.entrySet()) data.add(e.getKey(), e.getValue());
        VisitsListTest.clearListState();
    }

    private static SyncStore store() {
        return SyncServer.running().store();
    }

    private static JsonObject serverData() throws Exception {
        // The data field is private, so reflection is used to read it from the running store.
        Field f = SyncStore.class.getDeclaredField("data");
        f.setAccessible(true);
        return (JsonObject) f.get(store());
    }

    /**
     * Returns the live JSON row whose key field equals id, or null if there is none; changing the
     * returned object changes the server's data.
     */
    private static JsonObject serverRecord(String table, String key, int id) {
        for (JsonElement e : store().table(table))
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** Runs the main looper with its clock (snackbars animate and time out) until the text is on screen or gone. */
    private static boolean shows(Activity a, String text, boolean shown) throws InterruptedException {
        // Runs up to 1500 rounds of 50 ms of looper time plus 20 ms of real sleep, about 30
        // seconds of real time, so work on other threads can finish. Returns false if the text
        // never reaches the wanted state.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (AppFlow.screenTexts(a).contains(text) == shown) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static void setLastSync(Context c, DbTable table, long secondsAgo) {
        // DATE is written in seconds; for example, secondsAgo of 2 * 86400 dates the last visit
        // sync two days before now.
        MaintDatabaseHelper.getInstance(c).getWritableDatabase().execSQL("UPDATE TEAM_LAST_SYNC SET DATE = ? WHERE TABLE_ID = ?",
                new Object[]{System.currentTimeMillis() / 1000 - secondsAgo, table.getCode()});
    }

    private static long secondsSinceSync(Context c, DbTable table) {
        // Uses the same unit as setLastSync, so a result under 60 means a sync within the last
        // minute.
        return System.currentTimeMillis() / 1000 - SomaSyncManager.getInstance().readLastSyncTime(c, table);
    }

    /** Paused and resumed without a stop (a permission prompt): one outdated-data signal still brings one prompt. */
    @Test
    public void pauseAndResumeLeaveOneStalePromptPerSignal() throws Exception {
        VisitsActivity a = AppFlow.login();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Two pause and resume pairs with no stop; afterwards a single signal must still yield
        // exactly one ConfirmFragment2.
        for (int i = 0; i < 2; i++) {
            in.callActivityOnPause(a);
            in.callActivityOnResume(a);
        }
        setLastSync(a, DbTable.visit, 2 * 86400);
        // refreshSubject is static, and accepting true pushes one outdated-data signal into the
        // screen.
        VisitsActivity.refreshSubject.accept(true);
        AppFlow.idle();
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ConfirmFragment2).count());
    }

    @Test
    public void refreshSyncsOrSaysWhyNotAndStartAndResumeBringThePrompts() throws Exception {
        VisitsActivity a = AppFlow.login();
        TextView subtitle = a.findViewById(ViewIds.drawerTextView);

        // Offline, and while a sync holds the lock: the code's messages.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(a).clickMenuItem(ViewIds.refreshAction);
        assertTrue("Cannot refresh. You are not online.", shows(a, "Cannot refresh. You are not online.", true));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Holding the sync lock makes the second click report that a refresh is already running.
        SyncLock.setLocked(true);
        shadowOf(a).clickMenuItem(ViewIds.refreshAction);
        assertTrue("Already refreshing. Please wait...", shows(a, "Already refreshing. Please wait...", true));
        SyncLock.setLocked(false);

        // Online: a job completed on the phone goes up, a visit new on the server comes down.
        JobReportRepository.completeJobs(VisitRepository.findJobsByIds(VisitRepository.getInstance().findVisitById(1002), new int[]{2003}),
                new GpsFix(52.95, -1.16, new Date(System.currentTimeMillis() - 60000), LocationSource.gps), a);
        // Visit 1006 is copied from 1004 and job 2008 from 2006, so both keep the server's own row
        // shape with only the ids and the friendly number changed.
        JsonObject visit = serverRecord("visits", "VisitID", 1004).deepCopy();
        visit.addProperty("VisitID", 1006);
        visit.addProperty("FriendlyVisitNumber", "NV-1006");
        JsonObject job = serverRecord("jobs", "JobID", 2006).deepCopy();
        job.addProperty("JobID", 2008);
        job.addProperty("VisitID", 1006);
        serverData().getAsJsonArray("visits").add(visit);
        serverData().getAsJsonArray("jobs").add(job);
        // touch is private, so it is invoked by reflection on the new visit before the refresh
        // that must bring it down.
        Method touch = SyncStore.class.getDeclaredMethod("touch", JsonObject.class);
        touch.setAccessible(true);
        touch.invoke(store(), visit);

        shadowOf(a).clickMenuItem(ViewIds.refreshAction);
        assertTrue("Refresh successfully completed.", shows(a, "Refresh successfully completed.", true));
        assertEquals(120, serverRecord("jobs", "JobID", 2003).get("JobStatusID").getAsInt());
        // The subtitle goes from 4 to 5 visits once 1006 has been stored and the list reloaded.
        assertTrue("5 visits", AppFlow.await(() -> "5 visits".equals(subtitle.getText().toString())));
        assertEquals(5, VisitsListTest.tab(a, 0).getVisitsAdapter().getItemCount());

        // Six hours after the last pick-list download, a resume downloads them again; visits a day
        // old bring the stale-data prompt, and closing it refreshes.
        setLastSync(a, DbTable.pickListItem, 7 * 3600);
        // Seven hours is past the six-hour pick-list limit, and two days past the one-day visit
        // limit, so the restart below must bring both the resync and the prompt.
        setLastSync(a, DbTable.visit, 2 * 86400);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // The full pause, stop, restart, start and resume sequence, unlike the first test's pause
        // and resume without a stop.
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        assertTrue("stale prompt", AppFlow.await(() -> a.getSupportFragmentManager().findFragmentByTag(ConfirmFragment2.CONFIRM_TAG) != null));
        assertTrue("resync", AppFlow.await(() -> secondsSinceSync(a, DbTable.pickListItem) < 60));
        // With false, shows waits until the success message is off screen.
        assertTrue(shows(a, "Refresh successfully completed.", false));
        DialogFragment prompt = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(ConfirmFragment2.CONFIRM_TAG);
        // Clicking the prompt's root view closes it, and closing starts a refresh.
        prompt.getView().performClick();
        assertTrue("Refresh successfully completed.", shows(a, "Refresh successfully completed.", true));
        // The visit sync time was two days old; after the refresh it is under a minute.
        assertTrue("visits refreshed", secondsSinceSync(a, DbTable.visit) < 60);

        // The app is version 153: a server version of 153 brings no prompt at the next start, 154 does,
        // with its buttons in another colour than the dialog's background.
        serverData().addProperty("Version", 153);
        VisitsActivity same = Robolectric.buildActivity(VisitsActivity.class, a.getIntent()).setup().get();
        // The start stores the server's version under latest_Version; waiting for it means the
        // version check has run before the no-dialog assertion.
        assertTrue(AppFlow.await(() -> LockerStore.getInstance().getInt("latest_Version", same) == 153));
        AppFlow.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        serverData().addProperty("Version", 154);
        VisitsActivity next = Robolectric.buildActivity(VisitsActivity.class, a.getIntent()).setup().get();
        assertTrue("update prompt", AppFlow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update SOMA", shadowOf(update).getTitle().toString());
        assertTrue(update.isShowing());
        // asked_date is set to a non-zero value when the update prompt is shown.
        assertTrue(LockerStore.getInstance().getLong("asked_date", next) > 0);
        // obtainStyledAttributes with one attribute puts colorBackground at index 0, and getColor
        // returns the default 0 if it is unset.
        TypedArray background = update.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        assertNotEquals(background.getColor(0, 0), update.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
    }
}
