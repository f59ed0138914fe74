/*
 * Exercises the end of a visit in a Robolectric activity. Helpers first push a seeded open visit
 * to awaiting completion by calling the LocationTasks steps directly, then open its waste entry
 * from the visits list. Each test walks on from there through waste lines, the sign-off form
 * (name, signature, smiley rating, speech input) or the sync refresh. Results are checked in the
 * UI and in the WASTE_USED, VISIT_REPORT and PICTURE tables through raw queries. The LockerStore
 * counters decide the rate-app prompt, so the tests set them explicitly just before submitting.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.AppFlow;
import app.data.LockerStore;
import app.data.MaintDatabaseHelper;
import app.data.PickLists;
import app.database.table.JobStatus;
import app.database.table.VisitStatus;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.LookupItem;
import app.lansatro.VisitRepository;
import app.media.LocationTasks;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.binding.CardSummaryBinding;
import app.ui.binding.DialogActionsBinding;
import app.ui.binding.FeedbackFormBinding;
import app.ui.binding.FormDetailBinding;
import app.ui.binding.SettingsScreenBinding;
import app.visit.ui.RateAppFragment;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import server.SyncServer;

/**
 * Completing a visit, from the visits list: waste entry, sign-off, the upload, and the
 * rules they rest on (waste validation, the rate-app counter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class CompleteVisitTest {

    /**
     * The same refusal text is shown for every invalid waste line, whichever field is wrong, as
     * the validation test checks.
     */
    private static final String BAD_WASTE = "Please select an item from the drop down list and make sure to enter a valid waste amount.";

    @Before
    public void setUp() throws Exception {
        // Each test then logs in afresh on top of this reset.
        AppFlow.reset();
    }

    /**
     * An open visit (the seed's visits are shared by all tests of the JVM, so the first that
     * fits), its jobs started with an operative and completed through the calls the start and
     * after-photos steps make (LocationTasks.finish, markInProgress, markCompleted).
     */
    private static Job visitAwaitingCompletion(VisitsActivity a, Predicate<Job> fits) {
        // findFirst().get() throws NoSuchElementException once no open visit with jobs passes the
        // filter, so the seed's open visits bound how many such tests one JVM can run.
        Job visit = Arrays.stream(VisitRepository.getInstance().getActiveVisits())
                .filter(v -> (v.getStatus() == VisitStatus.notStarted || v.getStatus() == VisitStatus.inProgress)
                        && v.getJobs().length > 0 && fits.test(v))
                .findFirst().get();
        Job2[] jobs = visit.getJobs();
        // The job objects' statuses are set by hand after each LocationTasks call, so that
        // updateStatus below sees every job completed.
        LocationTasks.finish(jobs, a);
        LocationTasks.markInProgress(jobs, VisitRepository.getInstance().getTeamMembersByIds(new int[]{701}), a);
        for (Job2 job : jobs) job.setStatus(JobStatus.inProgress);
        LocationTasks.markCompleted(jobs, a);
        for (Job2 job : jobs) job.setStatus(JobStatus.completed);
        // updateStatus derives the visit status from its jobs. Passing the visit to the
        // visits-changed consumer lets the list pick up the change before the awaitingCompletion
        // check.
        visit.updateStatus();
        VisitRepository.getInstance().getVisitsChanged().accept(visit);
        // Lets posted work run before the status is asserted.
        AppFlow.idle();
        assertEquals(VisitStatus.awaitingCompletion, visit.getStatus());
        return visit;
    }

    private static Fragment shown(VisitsActivity a) {
        // Returns null when the container is empty, which the sign-off test uses to see that the
        // list is back.
        return a.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /**
     * Depth-first search that returns the first RecyclerView that is shown, skipping hidden ones,
     * or null when none is found.
     */
    private static RecyclerView shownList(View v) {
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = shownList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** The visit's row in the "All" tab -> the visit detail -> "complete visit" -> the waste entry. */
    private static FormDetailBinding openWasteEntry(VisitsActivity a, Job visit) {
        // The row index is the visit's position in getActiveVisits, so the All tab must list
        // visits in that order. A visit not in the array gives -1, and the holder lookup then
        // yields nothing to click.
        int row = Arrays.asList(VisitRepository.getInstance().getActiveVisits()).indexOf(visit);
        shownList(a.findViewById(ViewIds.visitViewPager)).findViewHolderForAdapterPosition(row).itemView.performClick();
        AppFlow.idle();
        assertTrue(shown(a) instanceof VisitDetailFragment);
        // On the detail screen, clicking resetButton is what opens the waste entry, as the next
        // assertion checks.
        SettingsScreenBinding.bind(shown(a).getView()).resetButton.performClick();
        AppFlow.idle();
        assertTrue(shown(a) instanceof WasteEntryFragment);
        return FormDetailBinding.bind(shown(a).getView());
    }

    private static void addLine(FormDetailBinding waste, int material, String amount, String notes) {
        // Position 0 of each spinner is the "Select here" prompt, so material position n is
        // materials[n-1]. For example, 2 gives materials[1]. The disposal centre and unit are
        // fixed at positions 1 and 2, the latter being units[1]. The notes go into quantityInput.
        waste.typeSpinner.setSelection(material);
        waste.countrySpinner.setSelection(1);
        waste.unitSpinner.setSelection(2);
        waste.amountInput.setText(amount);
        waste.quantityInput.setText(notes);
        waste.saveButton.performClick();
        AppFlow.idle();
    }

    /** The visit's waste rows in WASTE_USED: "typeId amount note;" each. */
    private static String wasteRows(Context c, Job visit) {
        // Joins the rows in ID order as type id, amount as a double, and comment, each ending in
        // ';'. A line of type 5, amount 4 and note x therefore reads "5 4.0 x;". An empty string
        // means the visit has no rows.
        StringBuilder out = new StringBuilder();
        try (Cursor cur = MaintDatabaseHelper.getInstance(c).getReadableDatabase().rawQuery(
                "SELECT WASTE_TYPE_ID, AMOUNT_USED, COMMENT FROM WASTE_USED WHERE RECORD_ID = ? ORDER BY ID",
                new String[]{String.valueOf(visit.getVisitId())})) {
            while (cur.moveToNext()) out.append(cur.getInt(0)).append(' ').append(cur.getDouble(1)).append(' ').append(cur.getString(2)).append(';');
        }
        return out.toString();
    }

    /**
     * Columns come back as strings in SELECT order, so index 4 is NO_ONE_TO_SIGN and index 5 is
     * VISIT_END_LAT.
     */
    private static String[] visitReport(Context c, Job visit) {
        try (Cursor cur = MaintDatabaseHelper.getInstance(c).getReadableDatabase().rawQuery(
                "SELECT STATUS, MANAGER_NAME, MANAGER_NOTES, COMMENT, NO_ONE_TO_SIGN, VISIT_END_LAT, CHANGED FROM VISIT_REPORT WHERE ID = ?",
                new String[]{String.valueOf(visit.getVisitId())})) {
            cur.moveToFirst();
            String[] row = new String[cur.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = cur.getString(i);
            return row;
        }
    }

    private static int signatures(Context c, Job visit) {
        // Signature photos are recognised by the _SIGNATURE_ marker in IMAGE_URL.
        try (Cursor cur = MaintDatabaseHelper.getInstance(c).getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM PICTURE WHERE RECORD_ID = ? AND IMAGE_URL LIKE '%_SIGNATURE_%'",
                new String[]{String.valueOf(visit.getVisitId())})) {
            cur.moveToFirst();
            return cur.getInt(0);
        }
    }

    /** A finger drawn over the view through the given points. */
    private static void draw(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Points come in x,y pairs. The first pair is sent as DOWN, the last as UP and any in
        // between as MOVE, with event times i*10 ms, that is 20 ms per pair. Passing the same
        // point twice therefore gives a tap of DOWN then UP.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10L, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            // Each obtained event is recycled after dispatch, returning it to the MotionEvent
            // pool.
            e.recycle();
        }
    }

    /** The phone's GPS holds a fix taken two minutes ago (photos younger than a minute wait for a later sync). */
    private static void gpsFix(Context c) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.95);
        fix.setLongitude(-1.15);
        fix.setAccuracy(5);
        // The age is 120000 ms, two minutes. The later checks wait for this latitude, 52.95, to
        // reach VISIT_END_LAT and the server's EndLatitude.
        fix.setTime(System.currentTimeMillis() - 120000);
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static boolean showsText(VisitsActivity a, String text) throws InterruptedException {
        // Polls through AppFlow.await instead of checking once, because messages may appear only
        // after posted work runs.
        return AppFlow.await(() -> AppFlow.screenTexts(a).contains(text));
    }

    @Test
    public void wasteEntryListsPickListsAndAddsUpdatesDeletesAndScansLines() throws Exception {
        VisitsActivity a = AppFlow.login();
        // Picks a visit with no waste lines yet, so the row strings compared below start empty.
        Job visit = visitAwaitingCompletion(a, v -> v.getWasteUsed().length == 0);
        FormDetailBinding waste = openWasteEntry(a, visit);

        LookupItem[] materials = PickLists.getWasteTypes(a);
        // Each spinner holds one more entry than its pick list because of the leading prompt, so
        // type position 2 holds the second waste type.
        assertEquals("Select here", waste.typeSpinner.getItemAtPosition(0));
        assertEquals(LookupItem.namesOf(materials)[1], waste.typeSpinner.getItemAtPosition(2));
        assertEquals(PickLists.getWasteDisposalCentres(a).length + 1, waste.countrySpinner.getCount());
        assertEquals("Select here", waste.unitSpinner.getItemAtPosition(0));
        assertEquals(PickLists.getWasteUnits(a).length + 1, waste.unitSpinner.getCount());

        // Next needs a line.
        waste.totalText.performClick();
        // The message is matched on its start only.
        assertTrue(AppFlow.await(() -> AppFlow.screenTexts(a).stream().anyMatch(t -> t.startsWith("Please add waste to the visit"))));
        // Waits for the message to go, so the next showsText check cannot see this one.
        AppFlow.letMessageTimeOut();

        // Scan: without a scanner app the message, with one its result is appended to the notes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, startActivity fails for an intent no installed activity
        // handles, so the scan button shows the scanner-missing message. Turning checking off lets
        // the next scan intent be captured.
        waste.removeButton.performClick();
        assertTrue(showsText(a, a.getString(StringIds.scannerMissing)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        waste.quantityInput.setText("Behind the shed");
        waste.removeButton.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scan result arrives as the activity result's SCAN_RESULT extra and is appended to
        // the existing notes after a space.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BAG-42"));
        AppFlow.idle();
        assertEquals("Behind the shed BAG-42", waste.quantityInput.getText().toString());

        // Add: saved to WASTE_USED and listed with its note.
        addLine(waste, 2, "2.5", waste.quantityInput.getText().toString());
        // Material position 2 is materials[1], which matches the type id in the saved row.
        assertEquals(materials[1].id + " 2.5 Behind the shed BAG-42;", wasteRows(a, visit));
        assertTrue(AppFlow.screenTexts(a).containsAll(Arrays.asList(LookupItem.namesOf(materials)[1],
                "2.5 " + LookupItem.namesOf(PickLists.getWasteUnits(a))[1], "Behind the shed BAG-42")));
        // Once a line exists, the button reads add-waste instead of the no-waste-removed label
        // seen at the end of this test.
        assertEquals(a.getString(StringIds.addWaste), waste.addButton.getText().toString());

        // Select the line: the form shows it for an update.
        View line = waste.lineItemList.findViewHolderForAdapterPosition(0).itemView;
        // Clicking the listed line loads it back into the form with save relabelled as update.
        // Saving then rewrites the same row, so a single row with 4.0 remains.
        line.performClick();
        AppFlow.idle();
        assertEquals("2.5", waste.amountInput.getText().toString());
        assertEquals(a.getString(StringIds.update), waste.saveButton.getText().toString());
        assertEquals(2, waste.typeSpinner.getSelectedItemPosition());
        waste.amountInput.setText("4");
        waste.saveButton.performClick();
        AppFlow.idle();
        assertEquals(materials[1].id + " 4.0 Behind the shed BAG-42;", wasteRows(a, visit));

        // Delete it.
        CardSummaryBinding.bind(waste.lineItemList.findViewHolderForAdapterPosition(0).itemView).menuButton.performClick();
        AppFlow.idle();
        assertEquals("", wasteRows(a, visit));
        assertEquals(0, waste.lineItemList.getAdapter().getItemCount());

        // No waste removed -> the sign-off.
        assertEquals(a.getString(StringIds.noWasteRemoved), waste.addButton.getText().toString());
        // With no lines, this button goes straight on to the sign-off screen.
        waste.addButton.performClick();
        AppFlow.idle();
        assertTrue(shown(a) instanceof CompleteVisitFragment);
    }

    /** A line selected for an update, then another line deleted: the next save adds a line and leaves the selected one. */
    @Test
    public void deletingAnotherLineEndsTheUpdateOfTheSelectedOne() throws Exception {
        VisitsActivity a = AppFlow.login();
        Job visit = visitAwaitingCompletion(a, v -> v.getWasteUsed().length == 0);
        FormDetailBinding waste = openWasteEntry(a, visit);
        LookupItem[] materials = PickLists.getWasteTypes(a);
        addLine(waste, 1, "3", "first");
        addLine(waste, 2, "2.5", "second");
        // The line clicked for update is "first", which the expected rows keep unchanged with 3.0.
        // "second" is the one deleted, and "third" is added as a new row rather than overwriting
        // "first".
        waste.lineItemList.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFlow.idle();
        CardSummaryBinding.bind(waste.lineItemList.findViewHolderForAdapterPosition(1).itemView).menuButton.performClick();
        AppFlow.idle();
        addLine(waste, 2, "1", "third");
        assertEquals(materials[1].id + " 1.0 third;" + materials[0].id + " 3.0 first;", wasteRows(a, visit));
    }

    @Test
    public void signOffCompletesTheVisitAndTheTenthAsksForARating() throws Exception {
        VisitsActivity a = AppFlow.login();
        // The fix must exist before submitting so that the visit's end latitude can be recorded.
        gpsFix(a);
        Job visit = visitAwaitingCompletion(a, v -> v.getWasteUsed().length == 0);
        // With no lines, addButton is the no-waste path straight to the sign-off form.
        openWasteEntry(a, visit).addButton.performClick();
        AppFlow.idle();
        FeedbackFormBinding form = FeedbackFormBinding.bind(shown(a).getView());

        // Missing name, then missing signature: refused with their messages.
        form.submitButton.performClick();
        assertTrue(showsText(a, a.getString(StringIds.name_required)));
        AppFlow.letMessageTimeOut();
        form.commentInput.setText("Pat Lee");
        form.submitButton.performClick();
        assertTrue(showsText(a, a.getString(StringIds.signature_required)));
        AppFlow.letMessageTimeOut();

        // Speech: summary and notes take the words; without a recogniser, the message.
        for (View mic : new View[]{form.closeButton, form.clearButton}) {
            mic.performClick();
            ShadowActivity.IntentForResult speech = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
            ArrayList<String> said = new ArrayList<>(Arrays.asList(mic == form.closeButton ? "all bins emptied" : "gate left open"));
            shadowOf(a).callOnActivityResult(speech.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
            AppFlow.idle();
        }
        assertEquals("all bins emptied", form.nameInput.getText().toString());
        assertEquals("gate left open", form.emailInput.getText().toString());
        // With activity checking on, the recogniser intent finds no handler, so the not-supported
        // message appears instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        form.closeButton.performClick();
        assertTrue(showsText(a, a.getString(StringIds.speech_not_supported)));
        // The expression yields 0 when the first filter is not a LengthFilter, so a missing limit
        // fails against 250.
        assertEquals(250, form.nameInput.getFilters()[0] instanceof android.text.InputFilter.LengthFilter
                ? ((android.text.InputFilter.LengthFilter) form.nameInput.getFilters()[0]).getMax() : 0);

        // The rightmost smiley (great) and a signature; nine visits were completed before.
        draw(form.smileRating, form.smileRating.getWidth() - 5, 10, form.smileRating.getWidth() - 5, 10);
        assertEquals(4, visit.getRating());
        draw(form.signaturePad, 10, 10, 40, 30, 80, 60, 120, 70);
        // Set just before submit, so the submit that completes this visit counts as the tenth.
        LockerStore.getInstance().setInt("VISITS_COMPLETED", 9, a);
        form.submitButton.performClick();
        AppFlow.idle();

        // Back at the list, the visit completed with its sign-off, signature photo and location.
        assertNull(shown(a));
        // An empty back stack and the first drawer item checked mean the visits list is showing.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(a.getNavigationView().getMenu().getItem(0).isChecked());
        assertEquals(VisitStatus.completed, visit.getStatus());
        // The location write is awaited separately because it can land after the status. Only then
        // is the whole row compared.
        assertTrue(AppFlow.await(() -> "52.95".equals(visitReport(a, visit)[5])));
        // Expected columns: status 60, the signer's name, the notes from emailInput followed by
        // the rating label, the summary from nameInput, NO_ONE_TO_SIGN 0, latitude 52.95 and
        // CHANGED 1.
        assertEquals(Arrays.asList("60", "Pat Lee", "gate left open " + visit.getRatingLabel(), "all bins emptied", "0", "52.95", "1"),
                Arrays.asList(visitReport(a, visit)));
        assertEquals(1, signatures(a, visit));

        // The tenth completed visit asks for a rating; "Later" records that it was shown.
        DialogFragment prompt = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(RateAppFragment.RATE_APP_TAG);
        assertTrue(prompt.getDialog().isShowing());
        // Afterwards PLAY_STORE_SHOWN is 1 and the completed-visit count has restarted at 0.
        DialogActionsBinding.bind(prompt.getView()).confirmButton.performClick();
        AppFlow.idle();
        assertEquals(1, LockerStore.getInstance().getInt("PLAY_STORE_SHOWN", a));
        assertEquals(0, LockerStore.getInstance().getInt("VISITS_COMPLETED", a));
    }

    @Test
    public void completedVisitWithWasteAndSignatureIsUploadedOnTheNextRefresh() throws Exception {
        VisitsActivity a = AppFlow.login();
        gpsFix(a);
        // Any open visit fits here, since the waste line is found by its remarks rather than
        // compared against exact rows.
        Job visit = visitAwaitingCompletion(a, v -> true);
        FormDetailBinding waste = openWasteEntry(a, visit);
        addLine(waste, 1, "3", "Cuttings from the verge");
        // Once a line exists, totalText acts as Next and opens the sign-off form, where earlier it
        // only showed the add-waste message.
        waste.totalText.performClick();
        AppFlow.idle();
        FeedbackFormBinding form = FeedbackFormBinding.bind(shown(a).getView());
        form.commentInput.setText("Pat Lee");
        draw(form.signaturePad, 10, 10, 40, 30, 80, 60, 120, 70);
        form.submitButton.performClick();
        // Waits for the end latitude so the visit is fully saved before the refresh uploads it.
        assertTrue(AppFlow.await(() -> "52.95".equals(visitReport(a, visit)[5])));

        // A menu refresh syncs with the in-process SyncServer; its success message means the
        // upload has finished.
        shadowOf(a).clickMenuItem(ViewIds.refreshAction);
        assertTrue(showsText(a, "Refresh successfully completed."));

        // Finds the uploaded visit by id in the server's visits table. serverVisit stays null if
        // none matches, and the get calls below then throw.
        JsonObject serverVisit = null;
        for (JsonElement e : SyncServer.running().store().table("visits"))
            if (e.getAsJsonObject().get("VisitID").getAsInt() == visit.getVisitId()) serverVisit = e.getAsJsonObject();
        assertEquals(60, serverVisit.get("VisitStatusID").getAsInt());
        assertEquals("Pat Lee", serverVisit.get("ManagerName").getAsString());
        assertEquals(52.95, serverVisit.get("EndLatitude").getAsDouble(), 1e-6);
        boolean wasteUploaded = false;
        for (JsonElement e : SyncServer.running().store().table("waste")) {
            JsonObject w = e.getAsJsonObject();
            // |= accumulates over all waste rows, so any one row matching both the visit id and
            // the remarks is enough.
            wasteUploaded |= w.get("LinkedToRecordID").getAsInt() == visit.getVisitId() && w.get("Remarks").getAsString().equals("Cuttings from the verge");
        }
        assertTrue(wasteUploaded);
        // The signature image is matched by its parent record id and the _SIGNATURE_ marker in its
        // file name.
        assertTrue(SyncServer.running().store().images().stream().anyMatch(i -> i.get("ParentRecordID").getAsString().equals(String.valueOf(visit.getVisitId()))
                && i.get("Filename").getAsString().contains("_SIGNATURE_")));
        // Uploaded, the visit leaves the open visits.
        assertFalse(Arrays.asList(VisitRepository.getInstance().getActiveVisits()).contains(visit));
    }

    @Test
    public void wasteLineNeedsAllThreeChoicesAndANonZeroAmount() throws Exception {
        VisitsActivity a = AppFlow.login();
        Job visit = visitAwaitingCompletion(a, v -> v.getWasteUsed().length == 0);
        FormDetailBinding waste = openWasteEntry(a, visit);
        // Each bad amount (empty, a trailing decimal point, zero) is refused with the same message
        // while the three choices stay valid.
        for (String amount : new String[]{"", "3.", "0"}) {
            addLine(waste, 1, amount, "x");
            assertTrue(showsText(a, BAD_WASTE));
            AppFlow.letMessageTimeOut();
        }
        // A valid amount with the type back on its prompt position 0 is refused too, and nothing
        // has reached WASTE_USED.
        waste.typeSpinner.setSelection(0);
        waste.amountInput.setText("1.5");
        waste.saveButton.performClick();
        assertTrue(showsText(a, BAD_WASTE));
        assertEquals("", wasteRows(a, visit));
        // A non-zero fraction below one passes and gives exactly one line.
        addLine(waste, 1, "0.5", "x");
        assertEquals(1, waste.lineItemList.getAdapter().getItemCount());
    }

    @Test
    public void rateAppPromptIsShownOnlyOnce() throws Exception {
        VisitsActivity a = AppFlow.login();
        Job visit = visitAwaitingCompletion(a, v -> v.getWasteUsed().length == 0);
        openWasteEntry(a, visit).addButton.performClick();
        AppFlow.idle();
        FeedbackFormBinding form = FeedbackFormBinding.bind(shown(a).getView());
        // No one to sign: the rows and the rating go and neither name nor signature is needed.
        form.enableToggle.performClick();
        // GONE rather than INVISIBLE, so the hidden sections also take no space in the form.
        assertEquals(View.GONE, form.optionsRow.getVisibility());
        assertEquals(View.GONE, form.noteBox.getVisibility());
        assertEquals(View.GONE, form.footerPanel.getVisibility());
        // The prompt was shown once already; this is the tenth visit since.
        LockerStore.getInstance().setInt("PLAY_STORE_SHOWN", 1, a);
        LockerStore.getInstance().setInt("VISITS_COMPLETED", 9, a);
        form.submitButton.performClick();
        AppFlow.idle();
        assertEquals(VisitStatus.completed, visit.getStatus());
        // NO_ONE_TO_SIGN is stored as "1" and no signature photo is saved.
        assertEquals("1", visitReport(a, visit)[4]);
        assertEquals(0, signatures(a, visit));
        assertEquals(10, LockerStore.getInstance().getInt("VISITS_COMPLETED", a));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(RateAppFragment.RATE_APP_TAG));
    }
}
