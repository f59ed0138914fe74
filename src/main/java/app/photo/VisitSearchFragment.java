package app.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.maint.list.SiteFilterAdapter;
import app.res.AnimIds;
import app.res.LayoutIds;
import app.ui.binding.SearchPanelBinding;

import com.jakewharton.rxbinding2.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Search panel. Query text is published to a static subject that other screens read.
 */
public class VisitSearchFragment extends Fragment {

	/**
	 * Static, so every instance publishes into the same subject and it outlives each fragment.
	 * Readers obtain it through getFilterSubject.
	 */
	private static BehaviorSubject<String> filterSubject = BehaviorSubject.create();
	private SiteFilterAdapter visitSearchAdapter;

	private CompositeDisposable subscriptions = new CompositeDisposable();

	private SearchView searchView;
	private Button hideSearchButton;
	private Button clearSearchButton;

	private boolean searchVisible;

	public static BehaviorSubject<String> getFilterSubject() {
		return filterSubject;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Initialize the search bar views
		View rootView = inflater.inflate(LayoutIds.SEARCH_PANEL, container, false);
		SearchPanelBinding binding = SearchPanelBinding.bind(rootView);
		RecyclerView searchResultList = binding.resultList;
		searchView = binding.searchView;

		hideSearchButton = binding.confirmButton;
		clearSearchButton = binding.cancelButton;

		// With getContext() null no adapter is set, and clearSearch then skips the filter reset.
		if (getContext() != null) {
			visitSearchAdapter = new SiteFilterAdapter(getContext());

			searchResultList.setLayoutManager(new LinearLayoutManager(getContext()));
			searchResultList.setAdapter(visitSearchAdapter);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		subscriptions.clear();

		if (searchView != null) {
			searchView.clearFocus();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Filters and the query are cleared every time this runs.
		clearSearch();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each query is turned into a String before it reaches filterSubject, so subscribers
		// always receive Strings.
		subscriptions.add(
			RxSearchView.queryTextChanges(searchView)
				.map(CharSequence::toString)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(filterSubject::onNext));

		// Listeners are attached here because onCreateView has already assigned both buttons.
		hideSearchButton.setOnClickListener(this::onHideSearchClick);
		clearSearchButton.setOnClickListener(this::onClearSearchClick);
	}

	/**
	 * searchVisible holds the intended state and is changed before the animation runs, so a toggle
	 * mid-animation reverses at once.
	 */
	public void toggleSearchBar() {
		if (searchVisible) {
			hideSearchBar();

			if (searchView != null) {
				searchView.clearFocus();
			}
		} else {
			showSearchBar();
		}
	}

	/**
	 * Nothing happens when getContext() is null, and searchVisible then stays false. The bar is made
	 * visible at animation start so it shows for the whole opening.
	 */
	private void showSearchBar() {
		if (getContext() != null) {
			// Save that the bar is visible
			searchVisible = true;

			// Open the search bar
			Animation searchOpenAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), AnimIds.SHOW_ANIM);
			searchOpenAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg) {
					// Do nothing when the animation is done.
				}

				@Override
				public void onAnimationStart(Animation arg) {
					// Make the search bar visible and clickable when the animation starts.
					if (getView() != null) {
						getView().setVisibility(View.VISIBLE);
						getView().setClickable(true);
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg) {
					// Do nothing when the animation is repeated.
				}
			});

			if (getView() != null) {
				// Run the open bar animation
				getView().startAnimation(searchOpenAnim);
			}
		}
	}

	/**
	 * Taps are disabled at once, but visibility is removed only at animation end, so the bar stays
	 * visible while closing without taking clicks.
	 */
	private void hideSearchBar() {
		if (getContext() != null) {
			// Save that the bar is not visible anymore
			searchVisible = false;

			// Hide the search bar
			Animation searchCloseAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), AnimIds.HIDE_ANIM);

			if (getView() != null) {
				getView().setClickable(false);
			}

			searchCloseAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing when the animation is started
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hide the search bar when the animation is done
					if (getView() != null) {
						getView().setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// Do nothing when the animation is repeated.
				}
			});

			if (getView() != null) {
				// Run the close bar animation
				getView().startAnimation(searchCloseAnim);
			}
		}
	}

	private void onHideSearchClick(View v) {
		// The user clicked on the hide button
		hideSearchBar();

		if (searchView != null) {
			searchView.clearFocus();
		}
	}

	private void onClearSearchClick(View v) {
		// The user clicked on the clear button
		clearSearch();
	}

	/**
	 * The query is emptied without submitting it (false), then focus is dropped.
	 */
	private void clearSearch() {
		if (visitSearchAdapter != null) {
			visitSearchAdapter.resetFilters();
		}

		if (searchView != null) {
			searchView.setQuery("", false);
			searchView.clearFocus();
		}
	}
}
