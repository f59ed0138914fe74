/*
 * Lists visits for cost entry and opens a cost-items screen for the tapped visit. onCreateView
 * builds a VisitAdapter, subscribes on the main thread to its click, load-done and filter-valid
 * streams, and embeds a VisitSearchFragment in the search slot. A tap selects the visit in the
 * shared CostStore and replaces the container with CostItemsFragment, passing the visit id as the
 * cost summary id. The search menu item reveals the footer and toggles the search bar, and its
 * icon reflects whether the filter is valid.
 */
package app.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cost.CostStore;
import app.disposables.CompositeDisposable;
import app.lansatro.Visit;
import app.lansatro.VisitRepository;
import app.maint.list.VisitAdapter;
import app.res.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.ui.binding.FrameListBinding;
import app.util.Logger;

public class CostsFragment extends Fragment {
    /**
     * Used both as the fragment tag and as the back-stack name for CostItemsFragment.
     */
    private static final String TAG = "p0";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private VisitSearchFragment itemsFragment;
    private VisitAdapter adapter;
    private RecyclerView recycler;
    private TextView emptyView;
    private MenuItem menuItem;
    private View footerView;
    /**
     * Taken once when the class loads and shared by all instances and by getCostStore callers.
     */
    private static CostStore costStore = CostStore.getInstance();

    public static CostStore getCostStore() {
        return costStore;
    }

    /**
     * Visible only with an adapter that holds zero items; with no adapter the empty view is
     * hidden.
     */
    private void updateEmptyView() {
        if (emptyView != null)
            emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The store selection is made before the transaction, and the transaction is skipped when
     * there is no parent manager.
     */
    private void showCostSummary(Visit visit) {
        costStore.select(visit);

        Fragment fragment = new CostItemsFragment();
        Bundle args = new Bundle();
        args.putInt("COST_SUMMARY_ID", visit.getVisitId());
        fragment.setArguments(args);

        if (getParentFragmentManager() != null) {
            FragmentTransaction fragTrans = getParentFragmentManager().beginTransaction();
            fragTrans.replace(R.id.container, fragment, TAG);
            fragTrans.addToBackStack(TAG);
            fragTrans.commit();
        }
    }

    /**
     * The loaded flag itself is not used; visibility comes from the adapter's item count.
     */
    private void onCostsChanged(Boolean isLoaded) {
        updateEmptyView();
    }

    /**
     * Subscribes only once an adapter exists. Click errors are logged; the load and filter streams
     * have no error handler.
     */
    private void subscribe() {
        if (adapter != null) {
            disposables.add(adapter.getVisitClicks()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(visit -> showCostSummary(visit), err -> Logger.errorWithStack(err)));

            disposables.add(adapter.getLoadDone()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isLoaded -> onCostsChanged(isLoaded)));

            disposables.add(adapter.getFilterValid()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isValid -> updateMenuIcon(isValid)));
        }
    }

    /**
     * Before the menu is created menuItem is null and the update is dropped.
     */
    private void updateMenuIcon(boolean isValid) {
        if (menuItem != null) {
            menuItem.setIcon(isValid ? R.drawable.ic_search_valid : R.drawable.ic_search);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.frame_list, container, false);

        FrameListBinding frameBinding = FrameListBinding.bind(view);
        recycler = frameBinding.itemList;
        emptyView = frameBinding.titleText;
        footerView = frameBinding.frame;
        // Sets the shared repository filter for this screen before the adapter is built.
        VisitRepository.getInstance().setFilter("Costs");

        if (getContext() != null) {
            adapter = new VisitAdapter(getContext());
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setAdapter(adapter);
            subscribe();
        }

        // A new search fragment is made on each view creation and replaces any earlier one in the
        // search slot.
        itemsFragment = new VisitSearchFragment();
        if (getParentFragmentManager() != null) {
            getParentFragmentManager().beginTransaction().replace(R.id.search_fragment, itemsFragment).commit();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the screen's subscriptions and detaches the list adapter, which ends its own, so a
        // recreated view subscribes afresh from onCreateView instead of stacking a second set.
        disposables.clear();
        recycler.setAdapter(null);
    }

    /**
     * Returns true for every item, so any menu selection is treated as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            footerView.setVisibility(View.VISIBLE);
            if (itemsFragment != null) {
                itemsFragment.toggleSearchBar();
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items other fragments added, then keeps the search item so updateMenuIcon can
        // change its icon.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        menuItem = menu.findItem(R.id.action_search);

    }
}
