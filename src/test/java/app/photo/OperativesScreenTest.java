package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.data.MaintDatabaseHelper;
import app.data.TeamMemberDao;
import app.lansatro.VisitTask;
import app.res.ViewIds;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** The team list, the request-operatives e-mail and the refresh from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class OperativesScreenTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    @Test
    public void teamListRequestMailAndRefresh() throws Exception {
        VisitsActivity visits = AppFlow.login();
        while (shadowOf(visits).getNextStartedActivity() != null) { }
        visits.getNavigationView().getMenu().performIdentifierAction(ViewIds.navOperatives, 0);
        AppFlow.idle();
        assertTrue(AppFlow.screenTexts(visits).containsAll(Arrays.asList("Alex Reid", "Jo Patel", "Sam Carter")));

        shadowOf(visits).clickMenuItem(ViewIds.request_operatives);
        Intent mail = shadowOf(visits).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("SOMA app - Add Operatives request: 7", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // An operative lost locally comes back with the team downloaded again.
        MaintDatabaseHelper.getInstance(visits).getWritableDatabase().execSQL(
                "DELETE FROM TEAM_MEMBER WHERE NAME = ?", new Object[]{"Jo Patel"});
        assertFalse(names(TeamMemberDao.loadMembers(visits)).contains("Jo Patel"));
        shadowOf(visits).clickMenuItem(ViewIds.refresh_operatives);
        // Its message ("Operatives data has been refreshed.") is queued behind "Updating operatives data..." and can be
        // lost to garbage collection (see AppFlow.letMessageTimeOut), so the test waits for the team itself.
        assertTrue(AppFlow.await(() -> names(TeamMemberDao.loadMembers(visits)).containsAll(Arrays.asList("Alex Reid", "Jo Patel", "Sam Carter"))));
        assertTrue(AppFlow.screenTexts(visits).contains("Jo Patel"));
    }

    private static java.util.List<String> names(VisitTask[] members) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (VisitTask m : members) out.add(m.name);
        return out;
    }
}
