package com.quadelix.apps.android.maint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.lansatro.Job;
import app.lansatro.VisitRepository;
import app.photo.VisitDetailFragment;
import app.photo.VisitsFragment;
import app.res.ViewIds;
import app.ui.binding.CardDetailBinding;
import app.ui.binding.DialogActionsBinding;
import app.visit.ui.DirectionsFragment;

/** Jobs 3 of the plan: the visits tabs, sort and filter panel, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class VisitsListTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    static VisitsFragment tab(VisitsActivity a, int position) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof VisitsFragment && f.getArguments().getInt("TAB_NO") == position) return (VisitsFragment) f;
        return null;
    }

    static int[] ids(Job[] visits) {
        return Arrays.stream(visits).mapToInt(Job::getJobId).sorted().toArray();
    }

    @Test
    public void tabsListTheirVisitsAndARowOpensTheVisitAndDirections() throws Exception {
        VisitsActivity a = AppFlow.login();
        TabLayout tabs = a.findViewById(ViewIds.tabLayout);
        TextView subtitle = a.findViewById(ViewIds.drawerTextView);
        VisitRepository r = VisitRepository.getInstance();

        // Seed: 1001 overdue and not started, 1002 started and due now, 1003 due now, 1004 due in five days.
        assertEquals("[1001, 1002, 1003, 1004]", Arrays.toString(ids(r.getActiveVisits())));
        assertEquals("[1001]", Arrays.toString(ids(r.getStartableVisits())));
        assertEquals("[1002, 1003]", Arrays.toString(ids(r.getSubmittableVisits())));
        assertEquals("[1002]", Arrays.toString(ids(r.getAwaitingUploadVisits())));
        assertEquals(0, r.getUploadedVisits().length);

        String[] subtitles = {"4 visits", "1 overdue visit", "2 due visits", "1 started visit", "0 finished visits"};
        int[] counts = {4, 1, 2, 1, 0};
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            AppFlow.idle();
            assertEquals(subtitles[i], subtitle.getText().toString());
            assertEquals(counts[i], tab(a, i).getVisitsAdapter().getItemCount());
        }

        // The Overdue tab's one row shows the visit the adapter binds.
        tabs.getTabAt(1).select();
        AppFlow.idle();
        RecyclerView list = tab(a, 1).getView().findViewById(ViewIds.itemList);
        CardDetailBinding row = CardDetailBinding.bind(list.findViewHolderForAdapterPosition(0).itemView);
        List<String> texts = AppFlow.screenTexts(a);
        System.out.println("ROW " + texts);
        assertEquals("Northgate Estate", row.captionText.getText().toString());
        assertEquals("Site ID 31", row.footnoteText.getText().toString());

        // A row opens the visit detail.
        row.getRoot().performClick();
        AppFlow.idle();
        Fragment detail = a.getSupportFragmentManager().findFragmentByTag(VisitDetailFragment.BACK_STACK_TAG);
        assertNotNull(detail);
        assertEquals(1001, detail.getArguments().getInt("VISIT_ID"));
        a.onBackPressed();
        AppFlow.idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(VisitDetailFragment.BACK_STACK_TAG));

        // The row's action button opens the directions dialog; Navigate starts maps at the site's position.
        row.menuButton.performClick();
        AppFlow.idle();
        DirectionsFragment directions = (DirectionsFragment) a.getSupportFragmentManager().findFragmentByTag(DirectionsFragment.DIRECTIONS_TAG);
        assertNotNull(directions);
        DialogActionsBinding dialog = DialogActionsBinding.bind(directions.getView());
        System.out.println("DIALOG " + dialog.titleText.getText() + " | " + dialog.cancelButton.getText() + " | " + dialog.confirmButton.getText());
        dialog.cancelButton.performClick();
        AppFlow.idle();
        Intent maps = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:52.9548,-1.1581?q=52.9548,-1.1581", maps.getData().toString());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(DirectionsFragment.DIRECTIONS_TAG));
    }
}
