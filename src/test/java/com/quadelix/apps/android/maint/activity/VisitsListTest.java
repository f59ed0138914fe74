/*
 * Logs in through AppFlow and exercises the visits screen: the five tabs with their counts and
 * subtitles, a row's text, the visit detail and directions dialog, the sort spinner and its stored
 * choice, and the filter panel's groups, search and closing. The screens keep filter and tab state
 * in static fields, so clearListState resets them by reflection before and after every test;
 * VisitsRefreshTest reuses it along with tab. tab finds a tab's fragment by its TAB_NO argument,
 * sites reads each row's caption in order, and filterPanel binds the fragment in the filter
 * container. Assertions therefore compare plain strings built from what is on screen.
 */
package com.quadelix.apps.android.maint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.data.LockerStore;
import app.filter.Filter;
import app.lansatro.Job;
import app.lansatro.JobSummary;
import app.lansatro.VisitRepository;
import app.maint.list.TabPagerAdapter;
import app.media.FilterManager;
import app.photo.VisitDetailFragment;
import app.photo.VisitsFragment;
import app.res.DrawableIds;
import app.res.ViewIds;
import app.ui.binding.CardDetailBinding;
import app.ui.binding.DialogActionsBinding;
import app.ui.binding.SearchListBinding;
import app.ui.binding.SpinnerTextBinding;
import app.visit.ui.DirectionsFragment;
import com.quadelix.apps.android.maint.fragments.FilterFragment;
import io.reactivex.subjects.BehaviorSubject;

/** The visits tabs, sort and filter panel, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class VisitsListTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
        // Clearing before each test keeps statics left by an earlier test in the same process from
        // leaking in; the After hook clears again for whatever runs next.
        clearListState();
    }

    @After
    public void tearDown() throws Exception {
        clearListState();
    }

    /** The filter and tab state lives in statics of the screens; each test starts from a fresh app's state. */
    static void clearListState() throws Exception {
        set(FilterManager.class, "instance", null);
        set(FilterFragment.class, "repository", BehaviorSubject.create());
        set(FilterFragment.class, "comparatorStore", BehaviorSubject.create());
        // The public statics are assigned directly; the private ones go through set.
        FilterFragment.filterShown = false;
        VisitsActivity.isOnVisitsScreen = true;
        // Reset to an empty array, not null.
        VisitsActivity.visitsFilters = new JobSummary[0];
        set(TabPagerAdapter.class, "currentPosition", 0);
    }

    /**
     * Writes a static field by name, private or not. The null target in f.set works only because
     * each field named here is static. A misspelt name throws NoSuchFieldException, which fails
     * the test at setup.
     */
    private static void set(Class<?> k, String name, Object value) throws Exception {
        java.lang.reflect.Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static VisitsFragment tab(VisitsActivity a, int position) {
        // Scans every fragment in the manager, assuming each VisitsFragment has arguments. It
        // returns null if that tab's fragment has not been created.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof VisitsFragment && f.getArguments().getInt("TAB_NO") == position) return (VisitsFragment) f;
        return null;
    }

    static int[] ids(Job[] visits) {
        // Sorting the visit ids makes the printed array independent of repository order, for
        // example [1001, 1002, 1003, 1004].
        return Arrays.stream(visits).mapToInt(Job::getVisitId).sorted().toArray();
    }

    @Test
    public void tabsListTheirVisitsAndARowOpensTheVisitAndDirections() throws Exception {
        VisitsActivity a = AppFlow.login();
        TabLayout tabs = a.findViewById(ViewIds.tabLayout);
        TextView subtitle = a.findViewById(ViewIds.drawerTextView);
        VisitRepository r = VisitRepository.getInstance();

        // Seed: 1001 overdue and not started, 1002 started and due now, 1003 due now, 1004 due in five days.
        assertEquals("[1001, 1002, 1003, 1004]", Arrays.toString(ids(r.getActiveVisits())));
        // Each repository query is checked against the seed, so the tab counts below can be read
        // from these sets.
        assertEquals("[1001]", Arrays.toString(ids(r.getStartableVisits())));
        assertEquals("[1002, 1003]", Arrays.toString(ids(r.getSubmittableVisits())));
        assertEquals("[1002]", Arrays.toString(ids(r.getAwaitingUploadVisits())));
        assertEquals(0, r.getUploadedVisits().length);

        // Subtitles and counts pair up by tab index: 4 active, then 1, 2, 1 and 0. The singular
        // "visit" appears for a count of 1, and the plural for 0 and above 1.
        String[] subtitles = {"4 visits", "1 overdue visit", "2 due visits", "1 started visit", "0 finished visits"};
        int[] counts = {4, 1, 2, 1, 0};
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            // Selecting a tab posts work; idling lets the subtitle and that tab's adapter update
            // before they are read.
            AppFlow.idle();
            assertEquals(subtitles[i], subtitle.getText().toString());
            assertEquals(counts[i], tab(a, i).getVisitsAdapter().getItemCount());
        }

        // The Overdue tab's one row shows the visit the adapter binds.
        tabs.getTabAt(1).select();
        AppFlow.idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on the idle above having laid out the Overdue tab.
        RecyclerView list = tab(a, 1).getView().findViewById(ViewIds.itemList);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        CardDetailBinding row = CardDetailBinding.bind(item);
        assertEquals("Northgate Housing", row.titleText.getText().toString());
        assertEquals("Northgate Estate", row.captionText.getText().toString());
        assertEquals("Scheduled Maintenance", row.dateText.getText().toString());
        assertEquals("Site ID 31", row.footnoteText.getText().toString());

        // A row opens the visit detail.
        item.performClick();
        AppFlow.idle();
        // The detail is found by its back-stack tag, and its VISIT_ID argument ties it to the
        // clicked row's visit, 1001.
        Fragment detail = a.getSupportFragmentManager().findFragmentByTag(VisitDetailFragment.BACK_STACK_TAG);
        assertNotNull(detail);
        assertEquals(1001, detail.getArguments().getInt("VISIT_ID"));
        // Back pops the detail, so its tag is no longer found afterwards.
        a.onBackPressed();
        AppFlow.idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(VisitDetailFragment.BACK_STACK_TAG));

        // The row's action button opens the directions dialog; Navigate starts maps at the site's position.
        row.menuButton.performClick();
        AppFlow.idle();
        // The row's action button opens a dialog fragment registered under DIRECTIONS_TAG.
        DirectionsFragment directions = (DirectionsFragment) a.getSupportFragmentManager().findFragmentByTag(DirectionsFragment.DIRECTIONS_TAG);
        assertNotNull(directions);
        DialogActionsBinding dialog = DialogActionsBinding.bind(directions.getView());
        // In this dialog the binding's cancelButton is the Navigate action. Clicking it starts a
        // view intent whose geo URI carries the site's coordinates as both the position and the
        // query, and the dialog is dismissed afterwards.
        dialog.cancelButton.performClick();
        AppFlow.idle();
        Intent maps = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("geo:52.9548,-1.1581?q=52.9548,-1.1581", maps.getData().toString());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(DirectionsFragment.DIRECTIONS_TAG));
    }

    /** The site names of a tab's rows, in the order shown. */
    static String sites(VisitsActivity a, int position) {
        // Assumes every row of the tab has a view holder. Each row's caption text is its site
        // name.
        RecyclerView list = tab(a, position).getView().findViewById(ViewIds.itemList);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // The separator goes before every row but the first, giving "A, B, C".
            out.append(i == 0 ? "" : ", ").append(CardDetailBinding.bind(h.itemView).captionText.getText());
        }
        return out.toString();
    }

    static SearchListBinding filterPanel(VisitsActivity a) {
        // Fails with a NullPointerException if no fragment is in the filter container.
        return SearchListBinding.bind(a.getSupportFragmentManager().findFragmentById(ViewIds.filterContainer).getView());
    }

    @Test
    public void aSortChoiceReordersTheListAndIsKeptForTheNextStart() throws Exception {
        VisitsActivity a = AppFlow.login();
        // The default order, under the Due Date sort that the spinner reports below.
        assertEquals("Northgate Estate, Beech Court, Riverside Retail Park, Northgate Estate", sites(a, 0));

        shadowOf(a).clickMenuItem(ViewIds.menuFilter);
        AppFlow.idle();
        Spinner sort = filterPanel(a).categorySpinner;
        assertEquals("Due Date", sort.getSelectedItem());
        // Position 3 of the sort spinner is Site Name, as read back at the end. The list becomes
        // alphabetical by site, and the position is stored under current_comparator.
        sort.setSelection(3);
        AppFlow.idle();
        assertEquals("Beech Court, Northgate Estate, Northgate Estate, Riverside Retail Park", sites(a, 0));
        assertEquals(3, LockerStore.getInstance().getInt("current_comparator", a));
        // The order holds when the list is narrowed afterwards.
        filterPanel(a).searchView.setQuery("north", false);
        // setQuery with submit false still narrows the list; the sort chosen above keeps the two
        // Northgate rows after Beech Court.
        AppFlow.idle();
        assertEquals("Beech Court, Northgate Estate, Northgate Estate", sites(a, 0));

        // The next start (a new process: no comparator in memory) reads the kept choice.
        set(FilterFragment.class, "comparatorStore", BehaviorSubject.create());
        // With the in-memory comparator dropped, the new activity can only get the choice from
        // LockerStore. Reusing the first activity's intent starts the screen without signing in
        // again.
        VisitsActivity next = Robolectric.buildActivity(VisitsActivity.class, a.getIntent()).setup().get();
        AppFlow.idle();
        assertEquals("Beech Court, Northgate Estate, Northgate Estate, Riverside Retail Park", sites(next, 0));
        // The spinner shows the kept Site Name choice, not the Due Date default.
        assertEquals("Site Name", filterPanel(next).categorySpinner.getSelectedItem());
    }

    @Test
    public void theFilterPanelNarrowsTheListAndClosesOnBackAndOnTheDrawer() throws Exception {
        VisitsActivity a = AppFlow.login();
        TextView subtitle = a.findViewById(ViewIds.drawerTextView);
        Toolbar toolbar = a.findViewById(ViewIds.toolbar);
        shadowOf(a).clickMenuItem(ViewIds.menuFilter);
        AppFlow.idle();
        // The panel's view is kept so its visibility can still be checked after the panel closes.
        View shown = a.getSupportFragmentManager().findFragmentById(ViewIds.filterContainer).getView();
        assertTrue(FilterFragment.filterShown);
        assertEquals(View.VISIBLE, shown.getVisibility());
        SearchListBinding panel = filterPanel(a);
        RecyclerView groups = panel.resultsList;
        assertEquals(4, groups.getAdapter().getItemCount());
        String[] labels = {"Site", "Client", "Job", "Category"};
        String[] firstItems = {"Beech Court", "Northgate Housing", "Grounds Maintenance - Grass Cutt...", "Reactive Call-out"};
        String[] narrowed = {"Beech Court", "Northgate Estate, Beech Court, Northgate Estate", "Northgate Estate, Northgate Estate", "Riverside Retail Park"};
        // For each group, choosing its first item narrows the All tab to matching visits. For
        // example, Client's first item keeps three visits, so the subtitle reads "4 visits
        // (filtered to 3)", the count coming from splitting the narrowed string on ", ".
        for (int g = 0; g < 4; g++) {
            SpinnerTextBinding row = SpinnerTextBinding.bind(groups.findViewHolderForAdapterPosition(g).itemView);
            assertEquals(labels[g], row.text.getText().toString());
            // The first real item of the group (row 1, after the clear row) can be chosen.
            row.spinner.setSelection(1);
            AppFlow.idle();
            assertEquals(firstItems[g], ((Filter) row.spinner.getSelectedItem()).getName());
            assertEquals(narrowed[g], sites(a, 0));
            assertEquals("4 visits (filtered to " + narrowed[g].split(", ").length + ")", subtitle.getText().toString());
            // The filter menu icon is identified by the drawable resource it was created from:
            // filterOn while any filter applies, filterOff after clearing.
            assertEquals(DrawableIds.filterOn, shadowOf(toolbar.getMenu().findItem(ViewIds.menuFilter).getIcon()).getCreatedFromResId());
            if (g == 0) {
                // Row i is item i - 1 of the group, up to the last one.
                row.spinner.setSelection(3);
                // In the Site group, row 3 is the third site, which leaves a single visit.
                AppFlow.idle();
                assertEquals("Riverside Retail Park", sites(a, 0));
            }
            // Clear resets it.
            panel.firstButton.performClick();
            // firstButton clears the filter, restoring the default order, the plain subtitle and
            // the off icon before the next group is tried.
            AppFlow.idle();
            assertEquals("Northgate Estate, Beech Court, Riverside Retail Park, Northgate Estate", sites(a, 0));
            assertEquals("4 visits", subtitle.getText().toString());
            assertEquals(DrawableIds.filterOff, shadowOf(toolbar.getMenu().findItem(ViewIds.menuFilter).getIcon()).getCreatedFromResId());
        }

        // The search text narrows the list.
        panel.searchView.setQuery("riverside", false);
        AppFlow.idle();
        assertEquals("Riverside Retail Park", sites(a, 0));
        assertEquals("4 visits (filtered to 1)", subtitle.getText().toString());

        // Back closes the panel, and so does opening the drawer.
        a.onBackPressed();
        // Idling the looper for a second of its clock, not just its pending tasks, lets delayed
        // work after Back run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!FilterFragment.filterShown);
        assertEquals(View.GONE, shown.getVisibility());
        shadowOf(a).clickMenuItem(ViewIds.menuFilter);
        AppFlow.idle();
        assertTrue(FilterFragment.filterShown);
        // The drawer is taken as the first child of the content frame, which is the view the
        // activity set as its content.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Opening the drawer without animation is enough to hide the panel and clear filterShown
        // again.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!FilterFragment.filterShown);
        assertEquals(View.GONE, shown.getVisibility());
    }
}
