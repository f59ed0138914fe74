/*
 * Runs the cost screens against the in-process SyncServer. openCosts logs in and opens the Costs
 * drawer entry, openSummary enters one site's cost items, and fillFormAndOpenCamera takes the
 * add/edit form through to the receipt camera. Every test begins with openCosts, which resets the
 * app and replaces the activity field the other helpers read. Results are checked on screen
 * through AppFlow's text helpers and on the server through the uploads and images SyncStore
 * records.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import app.AppFlow;
import app.data.CostRepository;
import app.data.PickLists;
import app.database.table.ItemCategory;
import app.lansatro.ExpenseItem;
import app.lansatro.LookupItem;
import app.lock.SyncLock;
import app.media.ImageStore;
import app.res.R;
import app.res.ViewIds;
import app.ui.binding.CameraViewBinding;
import app.ui.binding.CardSummaryBinding;
import app.ui.binding.DialogActionsBinding;
import app.ui.binding.FormBinding;
import app.ui.binding.FrameListBinding;
import app.ui.binding.RecyclerScreenBinding;
import app.ui.binding.SearchPanelBinding;
import app.ui.binding.SingleButtonBinding;
import app.ui.binding.SpinnerTextBinding;
import app.visit.ui.AddCostDialogFragment;
import app.visit.ui.AdjustDialogFragment;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import server.SyncServer;
import server.SyncStore;

/**
 * Costs from the drawer against the server replacement. The server's data lives for the whole
 * JVM: the finalise test finalises 1003's costs and the summary test has 1002's dropped, so they run
 * after the tests that need both summaries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CostsFlowTest {
    /**
     * Set by openCosts and read by top, dialog and texts, so those helpers work only after it
     * runs.
     */
    private VisitsActivity activity;

    private Fragment top() {
        // Returns null when no fragment is in the container.
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    private DialogFragment dialog(String tag) {
        // The cast assumes the tag belongs to a DialogFragment; the result is null when no
        // fragment has the tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private List<String> texts() {
        return AppFlow.screenTexts(activity);
    }

    private static int searchIcon(Toolbar toolbar) {
        // Returns the drawable resource the search icon was created from, which tells the plain
        // icon from the valid-search one.
        return shadowOf(toolbar.getMenu().findItem(R.id.action_search).getIcon()).getCreatedFromResId();
    }

    private static View row(RecyclerView list, String text) {
        // Scans only the children currently laid out, not the whole adapter. A row matches when
        // the text appears anywhere in its joined texts, so "Riverside Retail Park" also matches
        // "Riverside Retail Parks". Returns null when nothing matches.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        return null;
    }

    private static List<String> texts(View v) {
        return AppFlow.viewTexts(v);
    }

    /** Log in, drawer -> Costs; waits until the list shows the summary of the given site. */
    private FrameListBinding openCosts(String site) throws Exception {
        // Reset comes before the permission grant and login, so each test gets a new activity with
        // camera and location allowed.
        AppFlow.reset();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        activity = AppFlow.login();
        activity.onNavigationItemSelected(activity.getNavigationView().getMenu().findItem(ViewIds.navCosts));
        AppFlow.idle();
        FrameListBinding list = FrameListBinding.bind(top().getView());
        // Summaries load asynchronously, so the row is polled for rather than expected at once.
        assertTrue(AppFlow.await(() -> row(list.itemList, site) != null));
        return list;
    }

    /** A summary row -> its cost items screen, once its job names are shown. */
    private RecyclerScreenBinding openSummary(FrameListBinding list, String site) throws Exception {
        row(list.itemList, site).performClick();
        AppFlow.idle();
        RecyclerScreenBinding screen = RecyclerScreenBinding.bind(top().getView());
        // Waits for the job names list to fill before the screen is used.
        assertTrue(AppFlow.await(() -> screen.secondaryList.getChildCount() > 0));
        return screen;
    }

    /** Type, item, amount (typed key by key, through the amount filter), remarks, Save, the receipt dialog's camera. */
    private void fillFormAndOpenCamera(int type, int item, String amount, String remarks) {
        FormBinding form = FormBinding.bind(top().getView());
        form.formSpinner.setSelection(type);
        // Idle after choosing the type, because the item spinner's choices depend on it: type 2
        // gives 6 entries in the test below.
        AppFlow.idle();
        form.formSecondSpinner.setSelection(item);
        form.formEditText.setText("");
        // Appending one character at a time runs the amount filter per keystroke, so a refused
        // character is dropped while later ones are still tried.
        for (char c : amount.toCharArray()) form.formEditText.getText().append(String.valueOf(c));
        form.formSecondEditText.setText(remarks);
        form.formButton.performClick();
        AppFlow.idle();
        DialogFragment receipt = dialog(AddCostDialogFragment.TAG);
        assertNotNull(receipt);
        // Saving asks about a receipt; this dialog's cancelButton is the choice that leads into
        // CameraFragment.
        DialogActionsBinding.bind(receipt.getView()).cancelButton.performClick();
        AppFlow.idle();
        assertTrue(top() instanceof CameraFragment);
    }

    @Test
    public void addCostItemWithReceiptPhoto() throws Exception {
        RecyclerScreenBinding screen = openSummary(openCosts("Beech Court"), "Beech Court");
        screen.actionButton.performClick();
        AppFlow.idle();
        FormBinding form = FormBinding.bind(top().getView());
        // Validation runs in order: cost type, then cost item, then amount. Each message appears
        // only once the earlier fields are valid.
        form.formButton.performClick();
        AppFlow.idle();
        assertTrue(texts().contains("Please select a valid cost type"));
        form.formSpinner.setSelection(2);
        AppFlow.idle();
        assertEquals(6, form.formSecondSpinner.getCount());
        form.formButton.performClick();
        AppFlow.idle();
        assertTrue(AppFlow.await(() -> texts().contains("Please select a valid cost item")));
        form.formSecondSpinner.setSelection(1);
        form.formButton.performClick();
        AppFlow.idle();
        assertTrue(AppFlow.await(() -> texts().contains("Please enter a valid cost amount")));

        // Equipment, its second item, 45.678 typed key by key: the amount filter refuses the second decimal.
        fillFormAndOpenCamera(2, 2, "45.678", "Hired mower");
        CameraViewBinding.bind(top().getView()).cameraButton.performClick();
        // Waits until the camera has stored a photo before finishing.
        assertTrue(AppFlow.await(ImageStore::hasPhotos));
        shadowOf(activity).clickMenuItem(ViewIds.action_finish);
        AppFlow.idle();
        assertTrue(top() instanceof CostItemsFragment);
        RecyclerScreenBinding back = RecyclerScreenBinding.bind(top().getView());
        assertTrue(AppFlow.await(() -> row(back.primaryList, "Equipment") != null));
        // Read from the add form's spinner to get the display name at item position 2.
        String equipment = String.valueOf(form.formSecondSpinner.getItemAtPosition(2));
        // Typed 45.678 yields 45.6: the 7 and the 8 are each refused as a second decimal, and the
        // list shows £45.60.
        assertTrue(texts(back.primaryList).containsAll(List.of("Equipment", equipment, "£45.60")));
        assertTrue(texts().contains("Total: £45.60"));

        // Edit: select the item, the primary button opens the form filled with it.
        row(back.primaryList, "Equipment").performClick();
        back.actionButton.performClick();
        AppFlow.idle();
        FormBinding edit = FormBinding.bind(top().getView());
        assertTrue(AppFlow.await(() -> "Hired mower".equals(edit.formSecondEditText.getText().toString())));
        assertEquals(equipment, edit.formSecondSpinner.getSelectedItem());
        // The edit form shows the stored amount 45.6, not the currency text.
        assertEquals("45.6", edit.formEditText.getText().toString());
        fillFormAndOpenCamera(2, 2, "50", "Hired mower, 2 days");
        shadowOf(activity).clickMenuItem(ViewIds.action_finish);
        AppFlow.idle();
        RecyclerScreenBinding edited = RecyclerScreenBinding.bind(top().getView());
        assertTrue(AppFlow.await(() -> texts(edited.primaryList).contains("£50.00")));
        // The list still has one row after the edit, so saving replaced the item instead of adding
        // another.
        assertEquals(1, edited.primaryList.getChildCount());
    }

    @Test
    public void costSummaryListSearchAndFilters() throws Exception {
        FrameListBinding list = openCosts("Beech Court");
        // Both open summaries are present here, which the name ordering of the tests guarantees.
        assertEquals(2, list.itemList.getChildCount());
        List<String> riverside = texts(row(list.itemList, "Riverside Retail Park"));
        // The row shows the client name and the summary number, and row() still finds it by the
        // shorter site text.
        assertTrue(riverside.containsAll(List.of("Riverside Retail Parks", "No. 1003")));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        AppFlow.idle();
        assertEquals(View.VISIBLE, list.frame.getVisibility());
        Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        SearchPanelBinding search = SearchPanelBinding.bind(panel.getView());
        search.searchView.setQuery("beech", false);
        AppFlow.idle();
        // A non-empty query narrows the list to one row and switches the toolbar to
        // ic_search_valid; clearing the query restores both.
        assertEquals(1, list.itemList.getChildCount());
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        assertEquals(R.drawable.ic_search_valid, searchIcon(toolbar));
        search.searchView.setQuery("", false);
        AppFlow.idle();
        assertEquals(2, list.itemList.getChildCount());
        assertEquals(R.drawable.ic_search, searchIcon(toolbar));

        // Client filter: Riverside Retail Parks; the list update of a refresh keeps the choice.
        Spinner client = SpinnerTextBinding.bind(search.resultList.getChildAt(0)).spinner;
        for (int i = 0; i < client.getCount(); i++)
            if ("Riverside Retail Parks".equals(client.getItemAtPosition(i))) client.setSelection(i);
        AppFlow.idle();
        assertEquals(1, list.itemList.getChildCount());
        assertNotNull(row(list.itemList, "Riverside Retail Park"));
        activity.onOptionsItemSelected(new RoboMenuItem(ViewIds.refreshAction));
        // A refresh holds SyncLock, so waiting for the lock to clear waits for the sync to finish.
        assertTrue(AppFlow.await(() -> !SyncLock.isLocked()));
        client = SpinnerTextBinding.bind(search.resultList.getChildAt(0)).spinner;
        assertEquals("Riverside Retail Parks", client.getSelectedItem());
        assertEquals(1, list.itemList.getChildCount());
        // Cancelling the search panel drops the client filter, so both summaries return.
        search.cancelButton.performClick();
        AppFlow.idle();
        assertEquals(2, list.itemList.getChildCount());
    }

    @Test
    public void finaliseUploadsSummaryAndReceipts() throws Exception {
        // The store lives for the whole JVM, so counts are taken as a baseline rather than
        // expected from zero.
        SyncStore store = SyncServer.running().store();
        RecyclerScreenBinding screen = openSummary(openCosts("Riverside Retail Park"), "Riverside Retail Park");
        screen.actionButton.performClick();
        AppFlow.idle();
        fillFormAndOpenCamera(1, 1, "12.5", "Receipt 42");
        CameraViewBinding.bind(top().getView()).cameraButton.performClick();
        assertTrue(AppFlow.await(ImageStore::hasPhotos));
        shadowOf(activity).clickMenuItem(ViewIds.action_finish);
        AppFlow.idle();

        // Not final yet: a refresh sends neither the summary nor its receipt, and the summary stays.
        int uploads = store.costUploads().size(), images = store.images().size();
        activity.onOptionsItemSelected(new RoboMenuItem(ViewIds.refreshAction));
        assertTrue(AppFlow.await(() -> !SyncLock.isLocked()));
        assertEquals(uploads, store.costUploads().size());
        assertEquals(images, store.images().size());

        RecyclerScreenBinding items = RecyclerScreenBinding.bind(top().getView());
        items.submitButton.performClick();
        AppFlow.idle();
        // After the adjust dialog's cancelButton the summary is finalised and leaves the open
        // list.
        DialogActionsBinding.bind(dialog(AdjustDialogFragment.ADJUST_TAG).getView()).cancelButton.performClick();
        AppFlow.idle();
        // The summary left the open list: the gone dialog leads back to the Costs list, which no longer shows it.
        DialogFragment gone = dialog(app.visit.ui.CostsFragment.COSTS_TAG);
        SingleButtonBinding.bind(gone.getView()).actionButton.performClick();
        AppFlow.idle();
        assertTrue(top() instanceof CostsFragment);
        assertNull(row(FrameListBinding.bind(top().getView()).itemList, "Riverside Retail Park"));

        activity.onNavigationItemSelected(activity.getNavigationView().getMenu().findItem(ViewIds.navVisits));
        // A refresh started from the visits screen sends the finalised summary. The wait needs
        // both a new image and the lock released.
        shadowOf(activity).clickMenuItem(ViewIds.refreshAction);
        assertTrue(AppFlow.await(() -> store.images().size() > images && !SyncLock.isLocked()));
        // The entry at the baseline index is this test's upload, since earlier ones were counted
        // before it.
        String sent = store.costUploads().get(uploads).toString();
        // The substring check on the serialised JSON also fixes the order of these two keys.
        assertTrue(sent, sent.contains("\"VisitID\":1003,\"CostsFinalized\":1"));
        assertTrue(sent, sent.contains("\"CostAmount\":12.5") && sent.contains("Receipt 42"));
        assertEquals("UploadReceiptImage", store.images().get(images).get("q").getAsString());
        assertEquals("1003", store.images().get(images).get("VisitID").getAsString());
        // The team's open costs on the server no longer list 1003.
        assertFalse(store.visitCosts(store.teamForToken("7c1e2a90-team-7")).toString().contains("\"VisitID\":1003"));
    }

    @Test
    public void oneSummaryItemsAndGoneOnRefresh() throws Exception {
        FrameListBinding list = openCosts("Beech Court");
        LookupItem bags = PickLists.getMaterials(activity)[0];
        // A 4.99 material item for summary 1002 is saved straight through CostRepository with
        // local id 70001 instead of through the form.
        CostRepository.saveCostItem(new ExpenseItem(70001, 1002, ItemCategory.material, bags.id, "", 4.99, ""), activity);
        RecyclerScreenBinding screen = openSummary(list, "Beech Court");
        assertTrue(AppFlow.await(() -> screen.primaryList.getChildCount() == 1));
        assertTrue(texts().containsAll(List.of("Beech Court", "Quantity: 32", "Cost 1002", "Jobs: 0")));
        assertTrue(texts().contains("Total: £4.99"));
        assertTrue(texts(screen.primaryList).containsAll(List.of("Material", bags.name, "£4.99")));

        row(screen.primaryList, "Material").performClick();
        AppFlow.idle();
        // Selecting an item relabels the action button for removal.
        assertEquals("Remove selected", screen.actionButton.getText().toString());
        // The card's menu button removes the item, and the total falls to £0.00.
        CardSummaryBinding.bind(screen.primaryList.getChildAt(0)).menuButton.performClick();
        assertTrue(AppFlow.await(() -> screen.primaryList.getChildCount() == 0 && texts().contains("Total: £0.00")));

        // Another device finalised 1002's costs: the next refresh drops the summary and the screen says so.
        SyncStore store = SyncServer.running().store();
        // The store records summary 1002 for the same team with CostsFinalized 1 and no costs, as
        // another device's upload would.
        store.uploadVisitCosts(store.teamForToken("7c1e2a90-team-7"), JsonParser.parseString(
                "{\"Data\":{\"Records\":[{\"VisitID\":1002,\"CostsFinalized\":1,\"Costs\":[]}]}}").getAsJsonObject());
        activity.onOptionsItemSelected(new RoboMenuItem(ViewIds.refreshAction));
        // The refresh finds 1002 no longer open while its screen is showing, and the gone dialog
        // appears.
        assertTrue(AppFlow.await(() -> dialog(app.visit.ui.CostsFragment.COSTS_TAG) != null));
        DialogFragment gone = dialog(app.visit.ui.CostsFragment.COSTS_TAG);
        assertTrue(texts(gone.getView()).contains("This cost summary is no longer open."));
        // The dialog's single button returns to the Costs list.
        SingleButtonBinding.bind(gone.getView()).actionButton.performClick();
        AppFlow.idle();
        assertTrue(top() instanceof CostsFragment);
    }
}
