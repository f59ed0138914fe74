/*
 * Collects one cost entry for a visit (a type, an item from that type's picklist, an amount and
 * remarks) and hands it to AddCostDialogFragment, either as a new entry or as an edit of a saved
 * one. onCreateView reads the summary and item ids from the arguments, loads both picklists and
 * sets the spinner adapters before subscribeToData starts three streams. One stream fills the form
 * from the saved cost, one shows a confirm dialog, and one refills the item spinner whenever the
 * type changes. The save button validates the form and then reuses the fragment's own argument
 * bundle as the dialog's arguments.
 */
package app.photo;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import com.jakewharton.rxbinding2.widget.RxAdapterView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.disposables.CompositeDisposable;

import app.data.PickLists;

import app.ui.binding.FormBinding;

import app.database.table.DbTable;
import app.database.table.ItemCategory;
import app.database.table.ItemStage;

import app.lansatro.ExpenseItem;
import app.lansatro.LookupItem;
import app.lansatro.TokenManager;
import app.lansatro.Visit;
import app.lansatro.VisitRepository;

import app.res.AnimIds;
import app.res.LayoutIds;

import app.util.DecimalInputFilter;

import app.visit.ui.AddCostDialogFragment;
import app.visit.ui.CostConfirmDialogFragment;

public class AddCostFragment extends Fragment {

    /**
     * Holds the three subscriptions made in subscribeToData; onDestroyView clears it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private View snackbarAnchor;
    private Spinner costTypeSpinner;
    private Spinner costItemSpinner;
    private EditText costAmountInput;
    private EditText costRemarksInput;
    private Button saveButton;
    /**
     * Read from the "Cost_Item_Id" argument; populateForm compares it with each saved cost's
     * record id to find the cost being edited.
     */
    private long costItemId;
    /**
     * Read from "COST_SUMMARY_ID" and matched against visit ids by findCostSummary.
     */
    private int costSummaryId;
    private ArrayAdapter spinnerAdapter;
    /**
     * Null while a new cost is being added; set by populateForm when a saved cost matches
     * costItemId, and its record id is then reused on save.
     */
    private ExpenseItem editingCostItem;
    /**
     * The same Bundle the fragment was created with; showAddCostDialog writes more keys into it
     * and passes it on to the dialog.
     */
    private Bundle arguments;
    private LookupItem[] materialPicklists;
    private LookupItem[] equipmentPicklists;
    /**
     * Start empty so an early call to populateCostItemSpinner returns at once, because it ignores
     * an empty array.
     */
    private String[] materialNames = new String[0];
    private String[] equipmentNames = new String[0];
    private TextView emptyCostView;

    /**
     * Returns without loading when the fragment is detached, which leaves both picklist arrays
     * null; findPicklistPosition and showAddCostDialog then fall back to 0 or do nothing.
     */
    private void loadPicklists() {
        if (getContext() == null) return;

        materialPicklists = PickLists.getMaterials(getContext());
        materialNames = WasteEntryFragment.withSelectHint(
                LookupItem.namesOf(materialPicklists));

        equipmentPicklists = PickLists.getEquipments(getContext());
        equipmentNames = WasteEntryFragment.withSelectHint(
                LookupItem.namesOf(equipmentPicklists));
    }

    /**
     * Returns a 1-based position so that it lines up with the hint at position 0 of the item
     * spinner. For example, a match on the third entry returns 3, and no match or an unloaded
     * picklist returns 0, the hint.
     */
    private int findPicklistPosition(int pickId, ItemCategory cat) {
        int pos = 0;
        if (materialPicklists == null || equipmentPicklists == null)
            return 0;

        if (cat == ItemCategory.material) {
            for (LookupItem item : materialPicklists) {
                pos++;
                if (item.id == pickId) {
                    return pos;
                }
            }
        }
        else {
            for (LookupItem item : equipmentPicklists) {
                pos++;
                if (item.id == pickId) {
                    return pos;
                }
            }
        }
        return 0;
    }

    private void populateForm(Visit visit) {
        // Selects the type spinner by category code, which relies on each category's code being
        // equal to its position in the hinted type list.
        for (ExpenseItem savedCost : visit.getCostItems()) {
            if (savedCost.getRecordId() == costItemId) {
                editingCostItem = savedCost;
                costTypeSpinner.setSelection(savedCost.getCategory().getCode());
                // The amount is stored in pence and shown in pounds, so 1250 becomes "12.5".
                costAmountInput.setText(String.valueOf(((double) savedCost.getCostPence()) / 100));
                costRemarksInput.setText(savedCost.getNotes());
                break;
            }
        }
    }

    /**
     * Checks the type, then the item, then the amount; the first check that fails shows a snackbar
     * and stops. Position 0 of either spinner is the hint, so a value of 0 or below counts as
     * nothing chosen.
     */
    private void onSaveClicked(View contentLayout, View viewClicked) {
        if (costTypeSpinner == null || costItemSpinner == null) return;
        // Falls back to the root view passed in from onViewCreated when the activity has no
        // snackbar anchor.
        View snackbarTarget = snackbarAnchor != null ? snackbarAnchor : contentLayout;
        if (costTypeSpinner.getSelectedItemPosition() <= 0) {
            Snackbar.make(snackbarTarget, "Please select a valid cost type", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (costItemSpinner.getSelectedItemPosition() <= 0) {
            Snackbar.make(snackbarTarget, "Please select a valid cost item", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (costAmountInput.getText().toString().isEmpty() ||
                !(Double.valueOf(costAmountInput.getText().toString()) > 0)) {
            Snackbar.make(snackbarTarget, "Please enter a valid cost amount", Snackbar.LENGTH_LONG).show();
            return;
        }
        showAddCostDialog();
    }

    /**
     * Returns the first visit whose id equals costSummaryId, or null when none matches.
     */
    private Visit findCostSummary(Visit[] visits) {
        for (Visit visit : visits) {
            if (costSummaryId == visit.getVisitId())
                return visit;
        }
        return null;
    }

    /**
     * Replaces the item spinner's adapter with a new one for the given names. It does nothing for
     * an empty array, when spinnerAdapter was never created, or when the fragment is detached.
     */
    private void populateCostItemSpinner(String[] spinnerItems) {
        if (spinnerItems.length <= 0 || spinnerAdapter == null)
            return;
        if (getContext() != null) {
            ArrayAdapter updatedAdapter = new ArrayAdapter<>(getContext(),
                    LayoutIds.spinner_item, spinnerItems);
            costItemSpinner.setAdapter(updatedAdapter);
        }
    }

    /**
     * Runs only after onSaveClicked has checked that both spinners are past the hint and the
     * amount is above zero.
     */
    private void showAddCostDialog() {
        if (materialPicklists == null || equipmentPicklists == null)
            return;

        if (arguments == null)
            return;

        ItemCategory costType = ItemCategory.fromCode(costTypeSpinner.getSelectedItemPosition());
        LookupItem costItem;

        // Position 0 of the item spinner is the selection hint
        if (ItemCategory.fromCode(costTypeSpinner.getSelectedItemPosition()) == ItemCategory.material) {
            // Shifts by one for the hint, so item spinner position 3 picks picklist index 2.
            costItem = materialPicklists[(costItemSpinner.getSelectedItemPosition() - 1)];
        }
        else {
            costItem = equipmentPicklists[(costItemSpinner.getSelectedItemPosition() - 1)];
        }

        AddCostDialogFragment costDialog = new AddCostDialogFragment();

        // Writes into the shared arguments bundle, so keys from an earlier save are overwritten on
        // the next one.
        arguments.putInt("Open_Dialog", 2);
        // Editing keeps the saved record id; a new cost gets a freshly generated id.
        arguments.putLong("Cost_Item_Id", editingCostItem != null?
                editingCostItem.getRecordId() : TokenManager.generateUniqueId(getContext()));
        arguments.putInt("Cost_Type", costType.getCode());
        arguments.putInt("Picklist_Id", costItem.id);
        arguments.putString("Picklist_Name", costItem.name);
        arguments.putDouble("Cost_Amount", Double.parseDouble(costAmountInput.getText().toString()));
        arguments.putString("Cost_Remarks", costRemarksInput.getText().toString());
        // Equipment costs get the equipment stage code, and every other category gets the material
        // stage code.
        arguments.putInt("photo_type", costType == ItemCategory.equipment? ItemStage.equipment.getCode() : ItemStage.material.getCode());
        arguments.putIntArray("selected ops", new int[0]);
        arguments.putIntArray("selectedJobIDs", new int[0]);
        arguments.putInt("table_type", DbTable.costItem.getCode());

        costDialog.setArguments(arguments);
        costDialog.show(getParentFragmentManager(), AddCostDialogFragment.TAG);
    }

    /**
     * Every stream moves to the main thread before it touches views.
     */
    private void subscribeToData() {
        disposables.add(VisitRepository.getInstance().loadState
                // A summary that is gone is left to the confirm dialog below; a null from map would end the stream.
                .filter(visits -> findCostSummary(visits) != null)
                .map(this::findCostSummary)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::populateForm));

        // combineLatest emits again whenever either source emits, once both have emitted, so
        // isUniqueCostItem is re-checked on every change to the visits or the cost store.
        disposables.add(Observable.combineLatest(
                VisitRepository.getInstance().loadState,
                CostsFragment.getCostStore(), CostItemsFragment::isUniqueCostItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showConfirmDialog));

        // The selected position is mapped straight to a category, which again relies on category
        // codes matching positions in the hinted type list.
        disposables.add(RxAdapterView.itemSelections(costTypeSpinner)
                .map(ItemCategory::fromCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCostTypeSelected));
    }

    /**
     * Swaps the item spinner for the empty-state text and back. INVISIBLE keeps the spinner's
     * space in the layout.
     */
    private void updateEmptyState(boolean empty) {
        if (costItemSpinner != null)
            costItemSpinner.setVisibility(empty? View.INVISIBLE : View.VISIBLE);
        if (emptyCostView != null)
            emptyCostView.setVisibility(empty? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A false result from the combined stream shows nothing.
     */
    private void showConfirmDialog(boolean confirm) {
        if (confirm) {
            CostConfirmDialogFragment confirmDialog = new CostConfirmDialogFragment();
            confirmDialog.show(getParentFragmentManager(), CostConfirmDialogFragment.TAG);
        }
    }

    /**
     * Refills the item spinner from the chosen type's names. When the cost being edited has the
     * same category, it also restores that cost's item position.
     */
    private void onCostTypeSelected(ItemCategory cat) {

        switch (cat) {
            case material:
                populateCostItemSpinner(materialNames);
                if (editingCostItem != null &&
                        editingCostItem.getCategory() == ItemCategory.material) {
                    int pos = findPicklistPosition(editingCostItem.getCount(),
                            editingCostItem.getCategory());
                    costItemSpinner.setSelection(pos);
                }
                break;
            case equipment:
                populateCostItemSpinner(equipmentNames);
                if (editingCostItem != null &&
                        editingCostItem.getCategory() == ItemCategory.equipment) {
                    int pos = findPicklistPosition(editingCostItem.getCount(),
                            editingCostItem.getCategory());
                    costItemSpinner.setSelection(pos);
                }
                break;
            // The hint or any other category leaves no items to choose. populateCostItemSpinner
            // ignores the empty array, so the old items stay in the adapter and only the
            // visibility swap hides them.
            default:
                populateCostItemSpinner(new String[0]);
                updateEmptyState(true);
                return;
        }
        updateEmptyState(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu replace the activity's menu items with the form menu.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(LayoutIds.add_cost, container, false);

        FormBinding formBinding = FormBinding.bind(rootView);
        costTypeSpinner = formBinding.formSpinner;
        costItemSpinner = formBinding.formSecondSpinner;
        costAmountInput = formBinding.formEditText;
        costRemarksInput = formBinding.formSecondEditText;
        saveButton = formBinding.formButton;
        emptyCostView = formBinding.formFifthTextView;

        // Sets the repository filter to this screen's name.
        VisitRepository.getInstance().setFilter("Add New Cost");

        if (getActivity() instanceof VisitsActivity) {
            snackbarAnchor = ((VisitsActivity)getActivity()).getSnackbarAnchor();
        }

        arguments = getArguments();

        if (arguments != null) {
            costSummaryId = arguments.getInt("COST_SUMMARY_ID");
            costItemId = arguments.getLong("Cost_Item_Id");
        }

        // Must run before subscribeToData, because the type-selection stream reads the names
        // arrays that this fills.
        loadPicklists();

        // Lets only decimal input into the amount field, which onSaveClicked later parses as a
        // double.
        InputFilter[] filters = new InputFilter[] {
                new DecimalInputFilter()
        };

        costAmountInput.setFilters(filters);

        // Without a context, neither adapter is created, so the type spinner keeps no adapter and
        // the item spinner gets null.
        ArrayAdapter spinnerTypeAdapter = null;
        if (getContext() != null) {
            spinnerTypeAdapter = new ArrayAdapter<>(getContext(),
                    LayoutIds.spinner_item, WasteEntryFragment.withSelectHint(ItemCategory.getDisplayNames()));
            spinnerAdapter = new ArrayAdapter<>(getContext(),
                    LayoutIds.spinner_item, new String[0]);
        }
        if (spinnerTypeAdapter != null)
            costTypeSpinner.setAdapter(spinnerTypeAdapter);
        costItemSpinner.setAdapter(spinnerAdapter);

        // Comes last because RxAdapterView.itemSelections emits the current selection on
        // subscribe, so the adapters must already be in place.
        subscribeToData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscriptions hold references to this fragment's views, so they are cleared together
        // with the view.
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is passed along as the snackbar fallback for onSaveClicked.
        saveButton.setOnClickListener((View v) -> onSaveClicked(view, v));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so that only the form menu's items remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AnimIds.form_menu, menu);
    }
}
