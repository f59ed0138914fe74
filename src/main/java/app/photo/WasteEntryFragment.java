/*
 * Edits the waste entries of one visit: three lookup spinners, an amount and a notes field either
 * add a new entry or update the one picked in the list. Each change is saved through WasteUsedDao
 * and announced on VisitRepository's visits-changed stream. Lookups come from PickLists, and each
 * spinner list gets a "Select here" hint at index 0, so a spinner position maps to lookup index
 * position minus one. selectedWaste decides whether saving creates or updates, and populateFields
 * mirrors it in the inputs. Next and the toggle button move on to CompleteVisitFragment with
 * WASTE_REMOVED set to true or false, and Rx subscriptions live in disposables until onDestroyView
 * clears them.
 */
package app.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.maint.list.WasteAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.data.PickLists;
import app.data.WasteUsedDao;

import app.disposables.CompositeDisposable;

import app.ui.binding.FormDetailBinding;

import app.visit.ui.VisitsHomeFragment;

import app.lansatro.Job;
import app.lansatro.LookupItem;
import app.lansatro.VisitRepository;
import app.lansatro.WasteUsed;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.util.Logger;
import app.util.ScanHelper;
import app.util.TextUtils2;

import java.util.Arrays;

public class WasteEntryFragment extends Fragment {

    /**
     * Back-stack name used for both transitions to CompleteVisitFragment.
     */
    private static final String fragmentTag = "g4";

    /**
     * Read from "VISIT_ID"; stays 0 when no arguments were passed, and the lookup by this id then
     * decides whether the screen is set up.
     */
    private int visitId;
    /**
     * Visit being edited; null when the lookup fails, in which case onCreateView returns before
     * any listener is attached.
     */
    private Job visit;
    private View snackbarAnchor;

    /**
     * Lookup arrays parallel to the spinners, offset by one for the hint row.
     */
    private LookupItem[] wasteTypes;
    private LookupItem[] containerTypes;
    private LookupItem[] unitTypes;
    /**
     * Spinner labels built from the lookups with the hint in front; left unchanged when a lookup
     * array is null or empty.
     */
    private String[] wasteTypeNames;
    private String[] containerTypeNames;
    private String[] unitTypeNames;
    /**
     * Entry picked in the list; null means the inputs create a new entry, and non-null means they
     * update this one.
     */
    private WasteUsed selectedWaste = null;
    private WasteAdapter wasteAdapter;

    private EditText notesEditText;
    private EditText amountEditText;
    private TextView titleTextView;

    private RecyclerView wasteRecyclerView;

    private Spinner materialSpinner;
    private Spinner containerSpinner;
    private Spinner unitSpinner;
    private Button addWasteButton;
    private View wasteActionsView;

    /**
     * Tracks whether the waste actions row is showing; flipped by the toggle button and reset by
     * updateButtons and onWasteSelected.
     */
    private boolean isNoWasteShown;

    /**
     * Holds the adapter and repository subscriptions until onDestroyView clears them, so no
     * callback reaches released views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Returns without changes when detached, keeping the previous arrays; it is called again
     * before filling the spinners and before saving, so both use the current pick lists.
     */
    private void loadLookupData() {

        if (getContext() == null) {
            return;
        }

        wasteTypes = PickLists.getWasteTypes(getContext());
        containerTypes = PickLists.getWasteDisposalCentres(getContext());
        unitTypes = PickLists.getWasteUnits(getContext());
    }

    /**
     * Compares each spinner item with text through equals and keeps the last match; with no match
     * the result stays 0, the hint row. With items "Select here", "Paper" and "Glass", "Glass"
     * gives 2 and "Metal" gives 0.
     */
    private int findSpinnerPosition(final Spinner spinner, String text) {

        int position = 0;

        for (int idx = 0; idx < spinner.getCount(); idx += 1) {

            if (spinner.getItemAtPosition(idx).equals(text)) {
                position = idx;
            }
        }

        return position;
    }

    /**
     * Copies the items after a fixed hint at index 0, so "Paper", "Glass" becomes "Select here",
     * "Paper", "Glass"; an empty array yields just the hint. This offset is why saveWaste requires
     * positions above 0 and subtracts 1.
     */
    public static String[] withSelectHint(String[] items) {

        String[] padded = new String[items.length + 1];

        padded[0] = "Select here";

        int i2 = 1;
        for (String i : items) {
            padded[i2++] = i;
        }

        return padded;
    }

    /**
     * Drops focus from both inputs and restores pan mode on the host activity.
     */
    private void clearInputFocus() {

        notesEditText.clearFocus();
        amountEditText.clearFocus();

        if(getActivity() != null) {
            VisitDetailFragment.setAdjustPanMode(getActivity());
        }
    }

    /* ************************************************************************************
     *                                 E V E N T   H A N D L E R S
     * ************************************************************************************
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu, which here only clears the menu.
        setHasOptionsMenu(true);

        View fragmentView = inflater.inflate(LayoutIds.formDetail, container, false);
        final FormDetailBinding binding = FormDetailBinding.bind(fragmentView);

        materialSpinner = binding.typeSpinner;
        containerSpinner = binding.countrySpinner;
        unitSpinner = binding.unitSpinner;
        amountEditText = binding.amountInput;
        notesEditText = binding.quantityInput;
        titleTextView = binding.saveButton;
        wasteRecyclerView = binding.lineItemList;
        View nextButton = binding.totalText;
        wasteActionsView = binding.quantityRow;
        addWasteButton = binding.addButton;
        View scanButton = binding.removeButton;

        // Get the snackbar anchor view from VisitsActivity
        if (getActivity() instanceof VisitsActivity) {
            // Left null for any other host, which silences every snackbar on this screen.
            snackbarAnchor  = ((VisitsActivity) getActivity()).getSnackbarAnchor();
        }

        // Load spinner data
        loadLookupData();

        VisitRepository.getInstance().setFilter("Waste");

        Bundle arguments = getArguments();

        if (arguments != null) {
            visitId = arguments.getInt("VISIT_ID");
        }


        // Without a visit only the inflated layout is returned, and no adapter, subscriptions or
        // click listeners are set.
        if ((visit = VisitRepository.getInstance().findVisitById(visitId)) == null) {
            return fragmentView;
        }

        // Starts in add mode with empty inputs and hint rows, before the adapter exists.
        populateFields(null);
        updateButtons();

        wasteAdapter = new WasteAdapter(visit.getWasteUsed(), getContext());

        // Taps on list rows arrive here; stream errors are only logged.
        disposables.add(wasteAdapter.getSelections().subscribe((w) -> onWasteSelected(w),
                e -> Logger.errorWithStack(e)));

        // The keyboard's done action saves, like the save button.
        notesEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // Remove waste items deleted from the list.
        disposables.add(wasteAdapter.getDeletions().subscribe((w) -> onWasteDeleted(w),
                e -> Logger.errorWithStack(e)));

        // The arguments Bundle captured here is later handed on to CompleteVisitFragment and
        // written into.
        addWasteButton.setOnClickListener((v) -> onToggleWasteClick(arguments, v));
        titleTextView.setOnClickListener((v) -> onSaveClick(v));
        nextButton.setOnClickListener((v) -> onNextClick(arguments, v));
        scanButton.setOnClickListener((v) -> onScanClick(v));

        // When VisitRepository reports removed visits that include this one, the home dialog
        // opens; savedInstanceState is passed as the last check, so a fragment restored from saved
        // state never does this.
        disposables.add(VisitRepository.getInstance().getVisitsRemoved()
                .filter((visits) -> shouldAutoNavigate(savedInstanceState, visits))
                .subscribe((visits) -> navigateToNextStep(visits)));
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes everything added in onCreateView; the views those callbacks touch are gone
        // after this.
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Spinners and the list are filled here, once the views exist; the adapter was already
        // created in onCreateView.
        setupSpinners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Removes any items already in the menu; nothing is inflated for this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // 1002 is the request code used by launchScanner.
        if (requestCode == 1002) {

            if (resultCode == Activity.RESULT_OK) {

                // A null result leaves the notes unchanged; otherwise the scanned text is appended
                // to the existing notes through TextUtils2.appendWord.
                String scanResult = ScanHelper.parseResult(intent);

                if (scanResult != null) {

                    String existingText = new StringBuilder(notesEditText.getText()).toString();
                    String newNotesText = TextUtils2.appendWord(new StringBuilder(existingText), scanResult);
                    notesEditText.setText(newNotesText);
                }
            }
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveWaste();
        }

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the save.
        return false;
    }

    private void onWasteSelected(final WasteUsed w) {

        // Tapping the entry that is already selected (same localId) clears the selection, and any
        // other entry becomes selected; tapping A and then A again leaves null.
        selectedWaste = ((selectedWaste != null && w.localId == selectedWaste.localId)
            ? null : w);

        wasteActionsView.setVisibility(selectedWaste == null ? View.GONE : View.VISIBLE);
        // Once selectedWaste is set it equals w, so this hides the add button while an entry is
        // selected and shows it again after deselection.
        addWasteButton.setVisibility(selectedWaste != null && w.localId == selectedWaste.localId
                ? View.GONE : View.VISIBLE);

        boolean isWasteActionVisible = wasteActionsView.getVisibility() == View.VISIBLE;
        // Kept in step with the actions row so the next toggle click flips from the right state.
        isNoWasteShown = isWasteActionVisible;
        addWasteButton.setBackgroundResource(!isWasteActionVisible
            ? DrawableIds.buttonBackground : DrawableIds.buttonBackgroundActive);

        // Loads the entry into the inputs, or clears them when deselected; refresh redraws the
        // list's selection.
        populateFields(selectedWaste);
        wasteAdapter.refresh();
    }

    private void onWasteDeleted(final WasteUsed w) {

        // Removed from the visit and announced first; the storage delete is skipped when detached,
        // but the list still updates.
        visit.removeWasteUsed(w);
        VisitRepository.getInstance().getVisitsChanged().accept(visit);

        // Remove this waste item from storage
        if (getContext() != null) {
            WasteUsedDao.deleteWastes(new WasteUsed[]{w}, getContext());
        }

        // Rebinds the list to the visit's current entries and drops any selection, so the inputs
        // go back to add mode.
        wasteAdapter.setItems(visit.getWasteUsed());
        wasteAdapter.clearSelection();
        selectedWaste = null;

        populateFields(null);
        updateButtons();
    }

    /**
     * Called when the Add Waste / No Waste Removed button is clicked.
     *
     * @param arguments Bundle
     * @param v View
     */
    private void onToggleWasteClick(Bundle arguments, View v) {

        // With existing entries the button only shows or hides the actions row; with none it leads
        // straight to the completion step.
        if (visit.getWasteUsed().length > 0) {

            wasteActionsView.setVisibility(isNoWasteShown ? View.GONE : View.VISIBLE);
            addWasteButton.setBackgroundResource(isNoWasteShown
                ? DrawableIds.buttonBackground : DrawableIds.buttonBackgroundActive);

            // The flag is flipped after use, so successive clicks alternate between showing and
            // hiding the row.
            isNoWasteShown^= true;

        } else {

            Fragment newFragment = new CompleteVisitFragment();
            visit.clearWasteUsed();

            // Remove any waste item from storage
            if (getContext() != null) {
                WasteUsedDao.deleteWastes(visit.getWasteUsed(), getContext());
            }

            if (arguments != null) {
                // These keys are written into this fragment's own argument bundle, which the next
                // fragment then shares.
                arguments.putBoolean("WASTE_REMOVED", false);
                arguments.putInt("isSuspend", 0);
                newFragment.setArguments(arguments);
            }

            // Without a fragment manager the navigation is skipped, after the waste list has
            // already been cleared.
            if (getFragmentManager() != null) {
                FragmentTransaction transaction =  getFragmentManager().beginTransaction();
                transaction.replace(ViewIds.fragmentContainer, newFragment);
                transaction.addToBackStack(fragmentTag);
                transaction.commit();
            }
        }
    }

    /**
     * Called when the save button is clicked.
     *
     * @param v View
     */
    private void onSaveClick(View v) {
        saveWaste();
    }

    /**
     * Called when the scan button is clicked.
     *
     * @param v View
     */
    private void onScanClick(View v) {
        launchScanner();
    }

    /**
     * Whether an update of the visits should open the next step.
     *
     * @param arguments Bundle
     * @param visits Job[]
     */
    private boolean shouldAutoNavigate(Bundle arguments, Job[] visits) {

        // All the conditions must hold: the removed visits include this one, a manager exists, the
        // fragment is resumed and visible, and no saved state was passed in.
        return (Arrays.asList(visits).contains(visit)
                && getFragmentManager() != null && isResumed()
                && this.isVisible()
                && arguments == null);
    }

    private void onNextClick(Bundle arguments, View v) {

        Fragment newFragment;

        // Next requires at least one waste entry; otherwise only a hint is shown, and only when an
        // anchor exists.
        if (visit.getWasteUsed().length == 0) {

            if (snackbarAnchor != null) {
                Snackbar.make(snackbarAnchor, "Please add waste to the visit or press the 'No Waste Removed' button to continue.",
                        Snackbar.LENGTH_LONG).show();
            }

        } else {

            newFragment = new CompleteVisitFragment();

            if (arguments != null) {
                // true tells the next screen that waste entries were recorded.
                arguments.putBoolean("WASTE_REMOVED", true);
                newFragment.setArguments(arguments);
            }

            if (getFragmentManager() != null) {
                FragmentTransaction transaction =  getFragmentManager().beginTransaction();
                transaction.replace(ViewIds.fragmentContainer, newFragment);
                transaction.addToBackStack(fragmentTag);
                transaction.commit();
            }
        }
    }

    private void navigateToNextStep(final Job[] visits) {

        // The visits argument is not used; the home dialog opens on each emission that passes the
        // filter.
        new VisitsHomeFragment().show(getFragmentManager(), VisitsHomeFragment.TAG);
    }

    /* ************************************************************************************
     *                                 I M P L E M E N T A T I O N
     * ************************************************************************************
     */

    private void launchScanner() {

        // The result returns to onActivityResult under request code 1002; when no app handles the
        // intent, a snackbar reports the missing scanner instead.
        Intent intent = ScanHelper.createIntent(getString(StringIds.scanPrompt));

        try {
            startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException e) {
            if (snackbarAnchor != null) {
                Snackbar.make(snackbarAnchor, getString(StringIds.scannerMissing),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Updates the add waste button and the waste actions for the visit's waste entries.
     */
    private void updateButtons() {

        // Shows addWaste text when entries exist and noWasteRemoved when the list is empty; the
        // actions row is hidden once there are entries and shown when there are none, and
        // isNoWasteShown follows it.
        if (visit != null) {

            addWasteButton.setText(visit.getWasteUsed().length > 0
                    ? StringIds.addWaste
                    : StringIds.noWasteRemoved);

            addWasteButton.setVisibility(
                visit.getWasteUsed().length >= 0
                    ? View.VISIBLE
                    : View.GONE);

            addWasteButton.setBackgroundResource(visit.getWasteUsed().length >= 0
                ? DrawableIds.buttonBackground
                : DrawableIds.buttonBackgroundActive);

            wasteActionsView.setVisibility(visit.getWasteUsed().length > 0
                    ? View.GONE
                    : View.VISIBLE);

            isNoWasteShown = wasteActionsView.getVisibility() == View.VISIBLE;

        }
    }

    private void saveWaste() {

        // Returns without saving when detached.
        if (getContext() == null) {
            return;
        }

        // Reload the lookups before reading the spinner selections
        loadLookupData();

        // Either input may hold the keyboard, so it is hidden for each window token.
        InputMethodManager mgr = (InputMethodManager) getActivity()
            .getSystemService(VisitsActivity.INPUT_METHOD_SERVICE);

        if (mgr != null) {
            mgr.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);
        }

        if (mgr != null) {
            mgr.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
        }

        if(getActivity() != null) {
            VisitDetailFragment.setAdjustPanMode(getActivity());
        }

        // All three spinners must be past the hint row, and the amount must be non-empty, must not
        // end in "." and must not parse to zero; "2.5" passes, while "", "3." and "0" show the
        // snackbar instead.
        if (materialSpinner.getSelectedItemPosition() > 0 &&
                containerSpinner.getSelectedItemPosition() > 0 &&
                unitSpinner.getSelectedItemPosition() > 0 &&
                !amountEditText.getText().toString().isEmpty() &&
                !amountEditText.getText().toString().endsWith(".") &&
                Double.valueOf(amountEditText.getText().toString()) != 0.0) {

            LookupItem[] wasteTypes = this.wasteTypes;
            LookupItem[] containerTypes = this.containerTypes;
            LookupItem[] unitTypes = this.unitTypes;

            // Lookups may still be null if they were never loaded; then nothing is saved and no
            // message appears.
            if (wasteTypes == null || containerTypes == null || unitTypes == null) {
                return;
            }

            // Subtracting one undoes the hint row, so spinner position 2 picks wasteTypes[1].
            LookupItem material = wasteTypes[materialSpinner.getSelectedItemPosition() - 1];
            LookupItem container = containerTypes[containerSpinner.getSelectedItemPosition() - 1];
            LookupItem type = unitTypes[unitSpinner.getSelectedItemPosition() - 1];
            double amount = Double.valueOf(amountEditText.getText().toString());
            String note = notesEditText.getText().toString();

            // No selected entry means add: the entry is created, attached to the visit, stored,
            // and the list is rebound.
            if (selectedWaste == null) {

                WasteUsed newWaste = WasteUsed.create(
                        getContext(),
                        visitId,
                        material,
                        container,
                        amount,
                        type,
                        note);

                if (visit != null) {
                    visit.addWasteUsed(newWaste);
                }

                // Store this waste item
                WasteUsedDao.saveWastes(new WasteUsed[]{newWaste}, getContext());

                if (wasteAdapter != null) {
                    wasteAdapter.setItems(visit.getWasteUsed());
                }

            } else {

                // Update the selected entry with the new details
                selectedWaste.setAmount(amount);
                selectedWaste.setMaterial(material);
                selectedWaste.setUnit(container);
                selectedWaste.setType(type);
                selectedWaste.setNote(note);

                // Store the updated waste item
                WasteUsedDao.saveWastes(new WasteUsed[]{selectedWaste}, getContext());

                // Clearing the selection returns the form to add mode for the populateFields call
                // below.
                selectedWaste = null;

                if (wasteAdapter != null) {
                    wasteAdapter.clearSelection();
                }
            }

            // Both paths announce the visit change, then reset the inputs, focus and buttons.
            VisitRepository.getInstance().getVisitsChanged().accept(visit);
            populateFields(null);
            clearInputFocus();
            updateButtons();

        } else {

            if (snackbarAnchor != null) {
                Snackbar.make(snackbarAnchor,
                    "Please select an item from the drop down list and make sure to enter a valid waste amount.",
                    Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void setupSpinners() {

        if (getContext() == null) {
            return;
        }

        // Binds the adapter built in onCreateView; this runs from onViewCreated, after it.
        wasteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        wasteRecyclerView.setAdapter(wasteAdapter);

        // Reload the lookups before filling the spinners
        loadLookupData();

        // Label arrays are rebuilt only from non-empty lookups, and each spinner adapter is set
        // only when its labels exist, starting on the hint row.
        if (wasteTypes != null && wasteTypes.length > 0) {
            wasteTypeNames = withSelectHint(LookupItem.namesOf(wasteTypes));
        }

        if (containerTypes != null && containerTypes.length > 0) {
            containerTypeNames = withSelectHint(LookupItem.namesOf(containerTypes));
        }

        if (unitTypes != null && unitTypes.length > 0) {
            unitTypeNames = withSelectHint(LookupItem.namesOf(unitTypes));
        }

        if (wasteTypeNames != null && wasteTypeNames.length > 0) {

            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(getContext(),
                LayoutIds.spinnerItem, wasteTypeNames);

            materialSpinner.setAdapter(materialAdapter);
            materialSpinner.setSelection(0);
        }

        if (containerTypeNames != null && containerTypeNames.length > 0) {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(getContext(),
                LayoutIds.spinnerItem, containerTypeNames);

            containerSpinner.setAdapter(materialAdapter);
            containerSpinner.setSelection(0);
        }

        if (unitTypeNames != null && unitTypeNames.length > 0) {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(getContext(),
                LayoutIds.spinnerItem, unitTypeNames);

            unitSpinner.setAdapter(materialAdapter);
            unitSpinner.setSelection(0);
        }

        // Change the underline color
        amountEditText.getBackground().setColorFilter(
            ContextCompat.getColor(getContext(), ColorIds.inputUnderline),
            PorterDuff.Mode.SRC_ATOP);

        notesEditText.getBackground().setColorFilter(
            ContextCompat.getColor(getContext(), ColorIds.inputUnderline), PorterDuff.Mode.SRC_ATOP);
    }

    private void populateFields(final WasteUsed w) {

        // A null entry means add mode: empty texts, the add label and every spinner on its hint
        // row. Otherwise each spinner moves to the row whose label equals the entry's stored name,
        // or to the hint row when none matches.
        boolean isNewObject = w == null;

        // Populate the input fields
        amountEditText.setText(isNewObject ? "" : String.valueOf(w.getAmount()));
        notesEditText.setText(isNewObject ? "" : w.getNote());

        titleTextView.setText(isNewObject
                ? StringIds.add
                : StringIds.update);

        unitSpinner.setSelection(isNewObject ? 0 :
            findSpinnerPosition(unitSpinner, w.getTypeName()));

        containerSpinner.setSelection(isNewObject ? 0 :
            findSpinnerPosition(containerSpinner, w.getUnitName()));

        materialSpinner.setSelection(isNewObject ? 0 :
            findSpinnerPosition(materialSpinner, w.getMaterialName()));

        // Pan mode is restored after the texts change.
        if (getActivity() != null) {
            VisitDetailFragment.setAdjustPanMode(getActivity());
        }
    }
}
