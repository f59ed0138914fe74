/*
 * Drives the settings screen end to end under Robolectric. It logs in, opens Settings from the
 * navigation drawer, then taps the rows of its list by position and checks each effect. The
 * assertions fix the row order: 0 is About, 1 refreshes the configuration, 2 resets the visit
 * data, 3 is the Wi-Fi-only photo switch and 4 logs out. AppFlow.idle and AppFlow.await let the
 * main looper and background work settle between taps.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.AppFlow;
import app.data.LockerStore;
import app.data.MaintDatabaseHelper;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.res.ViewIds;
import app.ui.binding.RecyclerLinearBinding;
import app.ui.binding.SwitchRowBinding;
import com.quadelix.apps.android.maint.activity.SplashScreenActivity;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** The settings screen: About, refresh configuration, reset visit data, photos over mobile data, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SettingsScreenTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void settingsActions() throws Exception {
        VisitsActivity visits = AppFlow.login();
        // Drains every activity start queued during login, so that later the only start read after
        // log out is the splash intent.
        while (shadowOf(visits).getNextStartedActivity() != null) { }
        // Selects the Settings drawer item as a tap would. The idle call lets the fragment
        // transaction commit before the container is read.
        visits.getNavigationView().getMenu().performIdentifierAction(ViewIds.navSettings, 0);
        AppFlow.idle();
        Fragment settings = visits.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        RecyclerView rows = RecyclerLinearBinding.bind(settings.getView()).linearRecyclerView;

        // Row 0 opens the About dialog, whose message must carry both the version line and the
        // team id line.
        rows.getChildAt(0).performClick();
        AppFlow.idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().contains("App version: 5.48.0\nTeam Id: 7"));
        // Dismissed so it does not stay over the list for the taps that follow.
        about.dismiss();

        // Row 1 refreshes the configuration. await polls until the success text appears anywhere
        // on screen.
        rows.getChildAt(1).performClick();
        assertTrue(AppFlow.await(() -> AppFlow.screenTexts(visits).contains("Configurations update successful.")));

        // A visit lost locally comes back: the reset clears the visit data, then a sync downloads it.
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(visits).getWritableDatabase();
        db.execSQL("DELETE FROM VISIT WHERE ID = ?", new Object[]{1004});
        // The earlier message is left to time out first, so the text checked next is the reset's
        // own.
        AppFlow.letMessageTimeOut();
        rows.getChildAt(2).performClick();
        assertTrue(AppFlow.await(() -> AppFlow.screenTexts(visits).contains("Visits data has been reset.")));
        // Exactly one row means the deleted visit is back and is not duplicated.
        try (Cursor c = db.rawQuery("SELECT ID FROM VISIT WHERE ID = ?", new String[]{"1004"})) {
            assertEquals(1, c.getCount());
        }

        // The result is compared with the starting value, so the check holds whichever way the
        // setting begins.
        boolean wifiOnly = VisitRepository.isWifiOnly();
        rows.getChildAt(3).performClick();
        AppFlow.idle();
        assertEquals(!wifiOnly, VisitRepository.isWifiOnly());
        // The stored flag is the flipped value as an int. Set before the tap gives 0; unset gives
        // 1.
        assertEquals(wifiOnly ? 0 : 1, LockerStore.getInstance().getInt("wifi_only", visits));
        assertEquals(wifiOnly, SwitchRowBinding.bind(rows.getChildAt(3)).toggleSwitch.isChecked());

        // Row 4 logs out: the activity must finish, its stored token must be cleared and the
        // splash screen must be started.
        rows.getChildAt(4).performClick();
        AppFlow.idle();
        assertTrue(visits.isFinishing());
        assertEquals("", TokenManager.getToken(visits));
        Intent next = shadowOf(visits).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch the recorded intent by itself. Building the splash activity
        // from it shows the screen log out leads to, which must hold the login form.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
        AppFlow.idle();
        Fragment form = ((SplashScreenActivity) splash).getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        assertTrue(form instanceof LoginFragment);
    }
}
