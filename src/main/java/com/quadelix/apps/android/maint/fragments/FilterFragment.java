/*
 * Fragment for a search and sort panel that fades in and out over other content. Query text from
 * the SearchView goes into the static repository subject, and the spinner's sort choice goes into
 * the static comparator subject. Because both are BehaviorSubjects, a subscriber gets the latest
 * value even if it subscribes late. The static filterShown flag tracks visibility across view
 * recreation. Methods that need a Context do nothing until onAttach stores it. toggleFilter,
 * onStop and onDestroyView use searchView, so onViewCreated must run before them.
 */
package com.quadelix.apps.android.maint.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.maint.list.FilterSpinnerAdapter;
import app.ui.binding.SearchListBinding;
import app.media.FilterManager;
import app.util.Logger;
import app.lansatro.Job;
import app.res.AttrIds;
import app.res.LayoutIds;
import app.data.LockerStore;
import app.photo.VisitsFragment;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;
import com.jakewharton.rxbinding2.widget.RxSearchView;

import java.util.Comparator;

public class FilterFragment extends Fragment {

    /**
     * Shared by all instances, and it replays the most recent query to each new subscriber.
     */
    private static BehaviorSubject<CharSequence> repository = BehaviorSubject.create();
    
    /**
     * Holds the comparator for the selected sort option, and getComparatorStore and
     * getSharedComparatorStore both return this same subject.
     */
    private static BehaviorSubject<Comparator> comparatorStore = BehaviorSubject.create();

    private RecyclerView recyclerView;
    
    private SearchView searchView;
    
    private FilterSpinnerAdapter adapter;
    
    public VisitsFragment clientFilter = null;

    private Disposable disposable;

    /**
     * Set in onAttach and never cleared here; while it is null, setupRecyclerView, showFilter,
     * hideFilter and the spinner setup skip their work.
     */
    private Context context = null;

    /**
     * Static, so it persists across fragment instances and view recreation; onViewCreated reads it
     * to restore visibility.
     */
    public static boolean filterShown;

    static BehaviorSubject<Comparator> getComparatorStore() {
        return comparatorStore;
    }

    private void setupRecyclerView() {
        // Does nothing until onAttach has set context. The adapter then stays null, which onStop
        // checks for.
        if (context == null || recyclerView == null) return;

        adapter = new FilterSpinnerAdapter(context);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
    }

    public static BehaviorSubject<Comparator> getSharedComparatorStore() {
        return comparatorStore;
    }

    public static BehaviorSubject<CharSequence> getRepository() {
        return repository;
    }
    
    /**
     * filterShown becomes false and clicks are disabled at once, but the view only turns GONE when
     * the fade-out ends, so it stays visible while the animation plays.
     */
    private void hideFilter() {
        if(context == null)
            return;

        filterShown = false;

        Animation fadeOut = AnimationUtils.loadAnimation(context.getApplicationContext(), AttrIds.fadeOut);

        if (getView() != null)
            getView().setClickable(false);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(getView() != null)
                    getView().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });

        if (getView() != null)
            getView().startAnimation(fadeOut);
        else
            Logger.recordNonFatal(new Exception("View unexpectedly null"));
    }

    /**
     * setQuery with submit false changes the text without submitting, but queryTextChanges still
     * emits the empty string into repository.
     */
    private void clearSearch() {
        // Force recycler view reload
        if (recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();

        FilterManager.getInstance().clearFiltering();
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    /**
     * Wired to secondButton in onViewCreated.
     */
    private void onCloseClicked(View view) {
        hideFilter();
        searchView.clearFocus();
    }

    /**
     * Wired to firstButton, and does nothing unless FilterManager reports active filtering.
     */
    private void onClearClicked(View view) {
        if (FilterManager.isFiltering())
            clearSearch();
    }

    @Override
    public View onCreateView(LayoutInflater lif, ViewGroup parent, Bundle savedInstanceState) {
        return lif.inflate(LayoutIds.filter, parent, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ends the subscription so repository::onNext gets no further values from this searchView.
        if (disposable != null)
            disposable.dispose();

        searchView.clearFocus();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The subscription is disposed only later in onDestroyView, so this empty query still
        // reaches repository and subscribers see a cleared search.
        searchView.setQuery("", false);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SearchListBinding binding = SearchListBinding.bind(view);

        recyclerView = binding.resultsList;
        searchView = binding.searchView;
        View firstButton = binding.firstButton;
        View secondButton = binding.secondButton;
        Spinner categorySpinner = binding.categorySpinner;

        // Hidden until showFilter, which makes it visible when the fade-in starts, unless the
        // filter was already shown before the view was recreated.
        view.setVisibility(filterShown ? View.VISIBLE : View.GONE);

        // queryTextChanges emits the current text on subscribe and then each change, delivered on
        // the main thread, and errors are logged, not rethrown.
        disposable = RxSearchView.queryTextChanges(searchView)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(repository::onNext,
          throwable -> Logger.errorWithStack(throwable));

        // Runs after recyclerView is assigned, and context is normally set by now because onAttach
        // comes before onViewCreated.
        setupRecyclerView();

        if(context != null) {

            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(context, LayoutIds.spinnerItem, Job.getSortOptionNames());

            categoryAdapter.setDropDownViewResource(LayoutIds.spinnerItem);
            categorySpinner.setAdapter(categoryAdapter);

            if (context != null) {
                // Restores the sort position saved under the "current_comparator" key.
                categorySpinner.setSelection(LockerStore.getInstance().getInt("current_comparator", context));
            }

            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The position indexes both getSortOptionNames and getSortComparators, so the
                    // two lists must stay in the same order. The position is saved so the same
                    // sort option is restored next time.
                    getComparatorStore().onNext((Comparator) Job.getSortComparators().get(position));
                    LockerStore.getInstance().setInt("current_comparator", position, getContext());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // do nothing
                }
            });
        }

        secondButton.setOnClickListener(this::onCloseClicked);
        firstButton.setOnClickListener(this::onClearClicked);
    }

    /**
     * The hide branch uses searchView, so this needs onViewCreated to have run.
     */
    public void toggleFilter() {
        if (filterShown) {
            hideFilter();
            searchView.clearFocus();
        } else {
            showFilter();
        }
    }

    /**
     * filterShown is set before the animation, and the view becomes visible and clickable only
     * when the fade-in actually starts.
     */
    private void showFilter() {
        if (context == null) return;

        filterShown = true;

        FilterManager.getInstance().onSelectionChanged();

        Animation fadeIn = AnimationUtils.loadAnimation(context.getApplicationContext(), AttrIds.fadeIn);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                    getView().setClickable(true);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });

        if(getView() != null)
            getView().startAnimation(fadeIn);
        else
            Logger.recordNonFatal(new Exception("View unexpectedly null"));
    }

    @Override
    public void onAttach(Context context) {
        // Stores the context that the animation, spinner and adapter setup later depend on.
        super.onAttach(context);

        this.context = context;
    }
}
