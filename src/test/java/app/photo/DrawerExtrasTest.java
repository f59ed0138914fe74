/*
 * Drives the navigation drawer's extra items in one logged-in session and checks what each one
 * produces. The drawer helper fires an item, lets pending work run and hands back the next started
 * intent. The test goes through the support item, then the report dialog, the two outside links
 * and exit. The support item first raises an update prompt because a higher latest version is
 * stored. Order matters in two places: the prompt check waits until the version check has written
 * its row, and the store-link check runs before a handler for the app scheme is registered, so the
 * fallback is seen first.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.AppFlow;
import app.data.LockerStore;
import app.data.MaintDatabaseHelper;
import app.res.ViewIds;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** Support e-mail (after the update prompt), Report dialog, iAuditor, Verisae, Exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class DrawerExtrasTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
        // A device with its shared storage mounted (the database export goes there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Fires the drawer item by menu id and idles so the work it posts runs, then pops the next
     * started activity intent. The result is null if the item started nothing.
     */
    private static Intent drawer(VisitsActivity visits, int item) {
        visits.getNavigationView().getMenu().performIdentifierAction(item, 0);
        AppFlow.idle();
        return shadowOf(visits).getNextStartedActivity();
    }

    @Test
    public void supportReportIauditorVerisaeExit() throws Exception {
        VisitsActivity visits = AppFlow.login();
        // Drains the intents started during login, so the drawer helper later returns only what a
        // drawer item starts.
        while (shadowOf(visits).getNextStartedActivity() != null) { }
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(visits).getWritableDatabase();
        // Flags visit report 1001 as changed; the support mail body is then expected to contain a
        // "1 visit" line.
        db.execSQL("UPDATE VISIT_REPORT SET CHANGED = 1 WHERE ID = ?", new Object[]{1001});
        // The stored latest version is newer than the app: the update prompt comes first. (The
        // version check started with the visits screen stores the server's version: wait for it.)
        assertTrue(AppFlow.await(() -> DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM LOCKER WHERE KEY = ?", new String[]{"latest_Version"}) == 1));
        // Overwrites the stored value with 999 only after the background check has written its own
        // row. Written earlier, it could be replaced by the server's value and no prompt would
        // show.
        LockerStore.getInstance().setInt("latest_Version", 999, visits);
        drawer(visits, ViewIds.navSupport);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update SOMA", shadowOf(prompt).getTitle().toString());
        // Declines the update with the negative button; the support mail is expected only after
        // that.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();
        // The started intent wraps the send intent in its EXTRA_INTENT extra, so the mail fields
        // are read from the inner intent.
        Intent mail = shadowOf(visits).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("SOMA app - Support request - Team Id: 7", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Manufacturer: ") && body.contains("Team Id: 7") && body.contains("\n1 visit\n"));
        Uri database = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.quadelix.apps.android.maint.provider/support/MaintAppDatabase.db", database.toString());
        // The attachment is the database exported to the shared folder the provider serves.
        try (InputStream in = new FileInputStream(new File(visits.getExternalFilesDir(null), "support/MaintAppDatabase.db"))) {
            byte[] head = new byte[15];
            assertEquals(15, in.read(head));
            assertEquals("SQLite format 3", new String(head));
        }

        drawer(visits, ViewIds.navReport);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertTrue(((TextView) report.findViewById(android.R.id.message)).getText().toString().contains("Visits: 1"));
        // Dismissed so the report dialog does not stay over the activity for the items that
        // follow.
        report.dismiss();

        // With nothing installed that handles the app's own scheme, the item falls back to a
        // store-page intent.
        assertEquals("market://details?id=com.safetyculture.iauditor", drawer(visits, ViewIds.navIauditor).getDataString());
        ResolveInfo iauditor = new ResolveInfo();
        iauditor.activityInfo = new ActivityInfo();
        iauditor.activityInfo.packageName = "com.safetyculture.iauditor";
        iauditor.activityInfo.name = "MainActivity";
        // Registers a handler for the scheme so the package manager reports the app as present.
        // The same item must then open the scheme directly.
        shadowOf(visits.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("iauditor://")), iauditor);
        assertEquals("iauditor://", drawer(visits, ViewIds.navIauditor).getDataString());

        Intent verisae = drawer(visits, ViewIds.navVerisae);
        assertEquals(Intent.ACTION_VIEW, verisae.getAction());
        assertEquals("https://eam.verisae.co.uk/DataNett/mobile/mlogin.html", verisae.getDataString());

        // Exit moves the task to the back instead of finishing the activity; the shadow records
        // that move.
        drawer(visits, ViewIds.navExit);
        assertTrue(shadowOf(visits).isTaskMovedToBack());
    }
}
