/*
 * Shows one visit, chosen by the COST_SUMMARY_ID argument, above a horizontal summary list and a
 * cost item list, and keeps the header current from the shared VisitRepository state. onCreateView
 * binds the views, builds both adapters and starts the subscriptions, but only when arguments and
 * a context exist; onViewCreated then wires the two buttons. Visit updates fill the header, a
 * combined stream opens the costs dialog when the stored cost item matches no loaded visit, and
 * selection changes switch the primary button label. Launching the editor or the adjust dialog
 * writes keys into the shared arguments bundle, and onDestroyView clears every subscription.
 */
package app.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lansatro.Visit;
import app.lansatro.VisitRepository;
import app.maint.list.OrderItemAdapter;
import app.maint.list.SectionItemAdapter;
import app.res.AnimIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.binding.RecyclerScreenBinding;
import app.visit.ui.AdjustDialogFragment;
import app.visit.ui.CostsFragment;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.disposables.CompositeDisposable;

public class CostItemsFragment extends Fragment {
    /**
     * The fragment's own arguments bundle; the editor and dialog launches write keys into it
     * before passing it on, so those keys also stay in this fragment's arguments.
     */
    private Bundle arguments;
    private Button secondaryButton;
    private Button primaryButton;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private OrderItemAdapter costItemsAdapter;
    private RecyclerView costItemsList;
    private RecyclerView summaryList;

    private TextView costText;
    private TextView quantityText;
    private TextView commentText;
    private TextView statusView;
    private TextView summaryText;
    private TextView nameText;
    private TextView jobsCountText;

    /**
     * Id of the visit shown in the header; stays -1 when onCreateView finds no arguments or no
     * context, and becomes 0 if the bundle lacks the key, since Bundle.getInt defaults to 0.
     */
    private int costSummaryId = -1;

    private static final String TAG = "e0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called for this fragment.
        this.setHasOptionsMenu(true);
        View root = inflater.inflate(LayoutIds.RECYCLER_SCREEN, container, false);
        RecyclerScreenBinding binding = RecyclerScreenBinding.bind(root);
        primaryButton = binding.actionButton;
        secondaryButton = binding.submitButton;

        nameText = binding.countText;
        jobsCountText = binding.emptyText;
        commentText = binding.subtitleText;
        quantityText = binding.statusText;
        costText = binding.hintText;
        statusView = binding.titleText;
        summaryText = binding.footerText;

        costItemsList = binding.primaryList;
        summaryList = binding.secondaryList;

        VisitRepository.getInstance().setFilter("Cost Items");
        arguments = this.getArguments();

        // Everything below needs both the summary id and a context; without them the lists get no
        // adapters and no stream is subscribed, so the header is never filled.
        if (arguments != null && getContext() != null) {
            costSummaryId = arguments.getInt("COST_SUMMARY_ID");

            SectionItemAdapter summaryAdapter = new SectionItemAdapter(arguments.getInt("COST_SUMMARY_ID"));
            // The summary list scrolls horizontally, while the cost item list below uses the
            // default vertical layout.
            summaryList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            summaryList.setAdapter(summaryAdapter);

            costItemsAdapter = new OrderItemAdapter(getContext(), arguments.getInt("COST_SUMMARY_ID"));
            costItemsList.setLayoutManager(new LinearLayoutManager(getContext()));
            costItemsList.setAdapter(costItemsAdapter);

            // Subscribing after costItemsAdapter is set matters, because subscribeToData only
            // listens to selection changes when that adapter exists.
            subscribeToData();
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons were bound in onCreateView, so they are non-null by the time the listeners
        // are attached here.
        secondaryButton.setOnClickListener(v -> openAdjustDialog(v));
        primaryButton.setOnClickListener(v -> onAddCostItemClicked(v));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the subscriptions, whose callbacks write into views of the hierarchy being
        // destroyed.
        disposables.clear();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from the host or from earlier fragments from staying beside
        // the cost menu.
        menu.clear();
        inflater.inflate(AnimIds.COST_MENU, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * canEdit comes from the adapter's selection stream: true shows the remove label, false the
     * add label. The early return skips the update when there is no context or no list was built.
     */
    private void updateButtonLabel(boolean canEdit) {
        if (getContext() == null || costItemsAdapter == null) return;

        String label = getContext().getString(canEdit ? StringIds.REMOVE_SELECTED : StringIds.ADD_NEW);
        primaryButton.setText(label);
    }

    private void openCostItemEditor() {
        if (arguments == null)  return;

        Fragment fragment = new AddCostFragment();
        // The selected item id, or -1 without an adapter, tells the editor which item to open; it
        // goes into the shared bundle, so the editor also receives COST_SUMMARY_ID.
        arguments.putLong("Cost_Item_Id", (costItemsAdapter != null) ? costItemsAdapter.getSelectedId() : -1);
        fragment.setArguments(arguments);

        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(ViewIds.FRAGMENT_CONTAINER, fragment, TAG);
            // Adding to the back stack under TAG lets back navigation restore this fragment.
            transaction.addToBackStack(TAG);
            transaction.commit();
        }
    }

    private void openAdjustDialog(View v) {
        AdjustDialogFragment dialog = new AdjustDialogFragment();
        if (arguments != null) {
            // Open_Dialog is set to 1 in the shared bundle; without arguments the dialog is still
            // shown, just with no arguments.
            arguments.putInt("Open_Dialog", 1);
            dialog.setArguments(arguments);
        }
        dialog.show(getFragmentManager(), AdjustDialogFragment.ADJUST_TAG);
    }

    private void closeFragmentAndShowCosts() {
        // Only shows the costs dialog through the fragment manager; this fragment itself stays in
        // place.
        CostsFragment costsFragment = new CostsFragment();
        costsFragment.show(getFragmentManager(), CostsFragment.COSTS_TAG);
    }

    private void subscribeToData() {
        // Each new visit list is searched for the summary's id, and the match is shown on the main
        // thread.
        // A summary that is gone is left to the confirmation below; a null from map would end the stream.
        disposables.add(VisitRepository.getInstance().loadState.filter(visits -> findCostItemById(visits) != null)
                .map(visits -> findCostItemById(visits))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visit -> showCostItem(visit)));

        // Re-evaluates whenever either the visit list or the cost store emits, once both have
        // emitted at least once, and reduces each pair to whether the stored cost item matches
        // none of the loaded visits.
        disposables.add(Observable.combineLatest(VisitRepository.getInstance().loadState, app.photo.CostsFragment.getCostStore(), (dispatch, costItem) -> {
            return isUniqueCostItem(dispatch, costItem);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(isUnique -> showConfirmationDialog(isUnique)));

        if (costItemsAdapter != null) {
            disposables.add(costItemsAdapter.getSelectionChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(canEdit -> updateButtonLabel(canEdit)));
        }
    }

    private void showConfirmationDialog(boolean isUnique) {
        // Only a true result acts and false ones are ignored, so the costs dialog opens again on
        // every later true emission.
        if (isUnique) {
            closeFragmentAndShowCosts();
        }
    }

    /**
     * Linear scan returning the first visit whose id equals costSummaryId, or null when none match
     * or the array is empty; the stream above runs it twice per emission, once to filter and once
     * to map.
     */
    private Visit findCostItemById(Visit[] visits) {
        for (Visit visit : visits) {
            if (costSummaryId == visit.getVisitId()) {
                return visit;
            }
        }

        return null;
    }

    /**
     * Returns false as soon as any loaded visit isSameVisit the given one, and true otherwise,
     * including for an empty array. Example: with visits A and B where B matches, the loop stops
     * at B and returns false.
     */
    public static boolean isUniqueCostItem(Visit[] costs, Visit cost) {
        for (Visit item : costs) {
            if (item.isSameVisit(cost)) return false;
        }

        return true;
    }

    private void onAddCostItemClicked(View v) {
        openCostItemEditor();
    }

    private void showCostItem(Visit item) {
        if (getContext() == null) return;

        // Only the name is set directly; the other fields go through format strings, and a visit
        // without a date shows "N/A".
        nameText.setText(item.getSiteName());

        String quantity = getContext().getString(StringIds.QUANTITY_FORMAT, item.getSiteId());
        quantityText.setText(quantity);

        costText.setText(getContext().getString(StringIds.COST_FORMAT, item.getVisitNumber()));
        jobsCountText.setText(getContext().getString(StringIds.JOBS_COUNT_FORMAT, item.getTenderId()));
        commentText.setText(item.hasDate() ? item.getFormattedDate() : "N/A");

        if (costItemsAdapter != null) {
            // The status text appears only while no cost item is selected, and the secondary label
            // switches between add and edit on the same count. Example: one selected item hides
            // the status view and shows the edit label.
            statusView.setVisibility(costItemsAdapter.getSelectedCount() == 0 ? View.VISIBLE : View.GONE);
            secondaryButton.setText(getString(costItemsAdapter.getSelectedCount() == 0 ? StringIds.ADD_NEW_ITEM : StringIds.EDIT_ITEM));
            summaryText.setText(getContext().getString(StringIds.SUMMARY_FORMAT, costItemsAdapter.getTotalText()));
        }
    }
}
