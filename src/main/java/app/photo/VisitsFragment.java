/*
 * Lists the visits of one tab, chosen by the "TAB_NO" argument: 0 active, 1 startable, 2
 * submittable, 3 awaiting upload, 4 uploaded. onCreateView calls loadTabData, which builds the
 * adapter, sets the empty-state title and then calls subscribeToData. Repository changes, refresh
 * signals and filter selections all only re-run updateEmptyState, which picks the title and shows
 * it only when the adapter has no items. Item clicks open the visit detail and action clicks open
 * a directions dialog. Without arguments no adapter or subscriptions are created.
 */
package app.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.maint.list.TaskAdapter;
import app.lansatro.Job;
import app.lansatro.VisitRepository;
import app.filter.Filter;
import app.media.FilterManager;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.binding.TitledListBinding;
import app.util.Logger;
import app.visit.ui.DirectionsFragment;

import com.quadelix.apps.android.maint.activity.VisitsActivity;
import com.quadelix.apps.android.maint.fragments.FilterFragment;

import app.disposables.CompositeDisposable;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class VisitsFragment extends Fragment {

	/**
	 * Used as the back-stack name when the visit detail is added.
	 */
	public static final String fragmentTag = "w3";

	private RecyclerView visitsRecyclerView;
	private TaskAdapter visitsAdapter;
	/**
	 * Used only by containsVisit to pick change events; the adapter is built from tabIndex and
	 * context, not from this array.
	 */
	private Job[] visits;
	/**
	 * Expected in 0..4; any other value leaves visits null and gives an empty title.
	 */
	private int tabIndex;
	private TextView emptyText;

	private CompositeDisposable subscriptions = new CompositeDisposable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds.VISITS, container, false);
		TitledListBinding binding = TitledListBinding.bind(rootView);
		visitsRecyclerView = binding.itemList;
		emptyText = binding.listTitle;

		Bundle args = getArguments();

		VisitRepository.getInstance().setFilter("Visits");

		// Without arguments loadTabData never runs, so there is no adapter and getAdapterItemCount
		// returns 0.
		if (args != null) {
			// Retrieve the tab number from the arguments and load the corresponding data
			tabIndex = args.getInt("TAB_NO");
			loadTabData();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		subscriptions.clear();
		// Detaches the adapter from the list while the view is torn down.
		visitsRecyclerView.setAdapter(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			VisitDetailFragment.setAdjustPanMode(getActivity());
		}
	}

	/**
	 * Each call adds its subscriptions alongside any already held; loadTabData calls it once per
	 * view.
	 */
	public void subscribeToData() {
		// Repository data changed? If it matches the current list store, post the update
		subscriptions.add(VisitRepository.getInstance().getVisitsChanged()
			.filter(this::containsVisit)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(this::onVisitChanged, Logger::errorWithStack, VisitsFragment::onVisitsCompleted));

		// Refresh signal from the repository, handled only while the fragment is added
		subscriptions.add(VisitRepository.getInstance().getRefreshSignal()
			.filter(this::canRefreshOnChange)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(this::onRefreshSignal, Logger::errorWithStack));

		// Use user interaction subscriptions only if the adapter is available
		if (visitsAdapter != null) {
			// Subscribe to items being clicked. Ignore them if not on the VisitsActivity
			subscriptions.add(visitsAdapter.getItemClicks()
				.observeOn(AndroidSchedulers.mainThread())
				.filter(VisitsFragment::isVisitsActivityActive)
				.subscribe(this::openVisitDetail, Logger::errorWithStack));
		}

		// Open the dialog when an item's action is clicked
		if (visitsAdapter != null) {
			// Unlike item clicks, action clicks are not checked against the visits screen flag.
			subscriptions.add(visitsAdapter.getActionClicks()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::openVisitMedia, Logger::errorWithStack));
		}

		// A change of selected filters switches the title between the filtered text and the tab's
		// own text.
		subscriptions.add(FilterManager.getSelectedSubject().observeOn(AndroidSchedulers.mainThread())
			.subscribe(this::onFiltersChanged));
	}

	private void onFiltersChanged(Filter[] filters) {
		updateEmptyState();
	}

	private void openVisitMedia(Job visit) {
		DirectionsFragment fragment = new DirectionsFragment();
		Bundle args = new Bundle();
		args.putInt("VISIT_ID", visit.getVisitId());
		fragment.setArguments(args);
		fragment.show(getFragmentManager(), DirectionsFragment.DIRECTIONS_TAG);
	}

	/**
	 * The visit is ignored; only the static screen flag decides.
	 */
	private static boolean isVisitsActivityActive(Job visit) {
		return VisitsActivity.isOnVisitsScreen;
	}

	/**
	 * The signal's value is ignored, and the decision rests on isAdded() alone.
	 */
	private boolean canRefreshOnChange(Boolean update) {
		return isAdded();
	}

	private void onRefreshSignal(Boolean update) {
		updateEmptyState();
	}

	private static void onVisitsCompleted() {
		// Nothing to do on completion
	}

	private void onVisitChanged(Job update) {
		updateEmptyState();
	}

	/**
	 * Linear scan with equals. For a tab holding three visits, a change to one of them passes;
	 * with visits null every change is dropped.
	 */
	private boolean containsVisit(Job visit) {
		if (visits != null) {
			for (Job currentVisit : visits) {
				if (currentVisit.equals(visit)) {
					return true;
				}
			}
		}

		return false;
	}

	private void openVisitDetail(Job visit) {
		// Clicks are ignored while the filter panel is shown.
		if (FilterFragment.filterShown) {
			return;
		}

		VisitDetailFragment fragment = new VisitDetailFragment();
		Bundle args = new Bundle();
		args.putInt("VISIT_ID", visit.getVisitId());
		fragment.setArguments(args);

		if (getFragmentManager() != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// The detail is added on top of the list rather than replacing it, and back pops it
			// off.
			transaction.add(ViewIds.CONTAINER, fragment, VisitDetailFragment.BACK_STACK_TAG);
			transaction.addToBackStack(fragmentTag);
			transaction.commit();
		}
	}

	/**
	 * Fills visits and the title for the tab, then attaches the adapter, shows the empty state and
	 * subscribes, in that order, so the first state is shown before any update arrives.
	 */
	private void loadTabData() {
		switch (tabIndex) {
			case 0:
				visits = VisitRepository.getInstance().getActiveVisits();
				emptyText.setText(getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_0_TITLE));
				break;
			case 1:
				visits = VisitRepository.getInstance().getStartableVisits();
				emptyText.setText(getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_1_TITLE));
				break;
			case 2:
				visits = VisitRepository.getInstance().getSubmittableVisits();
				emptyText.setText(getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_2_TITLE));
				break;
			case 3:
				visits = VisitRepository.getInstance().getAwaitingUploadVisits();
				emptyText.setText(getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_3_TITLE));
				break;
			case 4:
				visits = VisitRepository.getInstance().getUploadedVisits();
				emptyText.setText(getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_4_TITLE));
				break;
		}

		visitsAdapter = new TaskAdapter(tabIndex, getContext());

		// Initialize the RecyclerView
		visitsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		visitsRecyclerView.setAdapter(visitsAdapter);

		updateEmptyState();
		subscribeToData();
	}

	public int getAdapterItemCount() {
		if (visitsAdapter != null) {
			return visitsAdapter.getItemCount();
		}

		return 0;
	}

	public TaskAdapter getVisitsAdapter() {
		return visitsAdapter;
	}

	private void updateEmptyState() {
		if (emptyText != null && visitsAdapter != null) {
			emptyText.setText(buildTabTitle());
			// For example, 0 items shows the title and 5 items hide it.
			emptyText.setVisibility(visitsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns the filtered title whenever FilterManager reports filtering, otherwise the tab's
	 * title, and "" for an index outside 0..4.
	 */
	private String buildTabTitle() {
		String title;
		switch (tabIndex) {
			case 0:
				title = getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_0_TITLE);
				break;
			case 1:
				title = getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_1_TITLE);
				break;
			case 2:
				title = getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_2_TITLE);
				break;
			case 3:
				title = getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_3_TITLE);
				break;
			case 4:
				title = getString(FilterManager.isFiltering() ? StringIds.FILTERED_TITLE : StringIds.TAB_4_TITLE);
				break;
			default:
				title = "";
				break;
		}

		return title;
	}
}
