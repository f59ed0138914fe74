/*
 * Adds operatives to, or removes them from, the jobs named in the selectedJobIDs argument, with
 * DIALOG_AO_TYPE 1 meaning add and 2 remove. onCreateView loads those jobs from VisitRepository,
 * works out which team members can be offered, and shows them in a two-column selectable grid. The
 * confirm button runs applyOperativeChange, which updates each job, passes the change to
 * LocationTasks and pops the back stack to one entry. With FeatureFlags enabled, adding first
 * splits the selection by non-compliance, adds only the compliant operatives and shows a dialog
 * for the rest, staying on this screen when none were added.
 */
package app.photo;

import app.media.LocationTasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.maint.list.SelectableItemAdapter;

import app.data.NonCompliantOperatives;
import app.lansatro.Job2;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTask;
import app.res.AnimIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.binding.TextRecyclerBinding;
import app.util.ItemIdUtils;
import app.visit.ui.NonCompliantListFragment;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.flags.FeatureFlags;

import app.stream.EnumStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.arrays.ArrayUtils;

public class OperativesFragment extends Fragment {
    private SelectableItemAdapter adapter;
    private RecyclerView recyclerView;
    private View anchorView;

    /**
     * Job ids from the arguments; null when the bundle lacks the key, and then no jobs are loaded
     * and no adapter is built.
     */
    private int[] selectedJobIds;
    private int visitId;
    /**
     * Raw list of the Job2 objects for selectedJobIds, in the same order; the add and remove code
     * casts it to Job2 when iterating.
     */
    private ArrayList jobs = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(LayoutIds.TEXT_RECYCLER, container, false);
        TextRecyclerBinding binding = TextRecyclerBinding.bind(root);

        Button saveButton = binding.textListButton;
        recyclerView = binding.textListRecyclerView;
        TextView instructionsTextView = binding.textListTextView;

        // Snackbars need an anchor from VisitsActivity; under any other host anchorView stays null
        // and every message is skipped.
        if (getActivity() instanceof VisitsActivity)
            anchorView = ((VisitsActivity) getActivity()).getSnackbarAnchor();

        Bundle args = getArguments();
        int jobId = 0;
        selectedJobIds = new int[] {};
        int aoType = 0;
        if (args != null) {
            aoType = args.getInt("DIALOG_AO_TYPE");
            jobId = args.getInt("VISIT_ID");
            selectedJobIds = args.getIntArray("selectedJobIDs");
        }
        visitId = jobId;
        // Mode 1 selects the add filter; any other value, including 0 from a missing argument,
        // selects the remove filter.
        VisitRepository.getInstance().setFilter((aoType == 1) ? "Add Operative" : "Remove Operative");

        if (selectedJobIds != null) {
            for (int item : selectedJobIds) {
                jobs.add(VisitRepository.getInstance().findJobById(item));
            }

            // An empty candidate list turns the save button into a close button and shows the
            // instructions text; the button still runs applyOperativeChange.
            boolean hasNoAvailableOperatives = this.getAvailableOperatives(aoType).length <= 0;

            // A mode other than 1 or 2 builds no adapter, leaving the grid empty.
            switch (aoType) {
                case 1:
                    VisitTask[] operatives = this.getAvailableOperatives(aoType);
                    // The non-compliant operatives for this visit and these jobs are matched
                    // against the candidates by selectActive, and the result becomes the adapter's
                    // second argument.
                    List nonCompliantOperatives = NonCompliantOperatives.getNonCompliant(getContext(), visitId, selectedJobIds);

                    saveButton.setText(hasNoAvailableOperatives ? StringIds.CLOSE : StringIds.ADD_OPERATIVES);
                    instructionsTextView.setText(StringIds.ADD_OPERATIVES_HINT);
                    instructionsTextView.setVisibility(hasNoAvailableOperatives ? View.VISIBLE : View.GONE);
                    adapter = new SelectableItemAdapter(operatives, ItemIdUtils.selectActive(operatives, nonCompliantOperatives), getContext());
                    break;
                case 2:
                    saveButton.setText(hasNoAvailableOperatives ? StringIds.CLOSE : StringIds.REMOVE_OPERATIVES);
                    instructionsTextView.setText(StringIds.NO_OPERATIVES_TO_REMOVE);
                    instructionsTextView.setVisibility(hasNoAvailableOperatives ? View.VISIBLE : View.GONE);
                    // Removal passes an empty list as the adapter's second argument, so no
                    // compliance data is involved.
                    adapter = new SelectableItemAdapter(getAvailableOperatives(aoType), new ArrayList(), getContext());
                    break;
            }
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        // The mode is copied into a final local so that the click lambda can capture it.
        final int AOType = aoType;
        saveButton.setOnClickListener((view) -> onConfirmClicked(AOType, view));

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AnimIds.OPERATIVES_MENU, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The select-all item toggles the adapter's selection; every item, handled or not, is
        // reported as consumed.
        if (item.getItemId() == ViewIds.SELECT_ALL && adapter != null)
            adapter.toggleSelectAll();
        return true;
    }

    private void onConfirmClicked(int aoType, View view) {
        applyOperativeChange(aoType);
    }

    private void applyOperativeChange(int aoType) {
        // The selection is copied into an array because the job and sync calls below take arrays.
        // With no list built, nothing is selected and only the stack reset below runs.
        HashSet selected = adapter == null ? new HashSet() : ((SelectableItemAdapter) recyclerView.getAdapter()).getSelected();
        // The iterator fills the array in the set's own order, which need not be the order in
        // which operatives were selected.
        Iterator<VisitTask> iterator = selected.iterator();
        int size = selected.size();
        VisitTask[] selectedOperatives = new VisitTask[size];

        int indexer = 0;
        while (iterator.hasNext()) {
            selectedOperatives[indexer++] = iterator.next();
        }

        // Without an adapter or a context the switch is skipped and only the back stack reset
        // runs.
        if (adapter != null && getContext() != null)
            switch (aoType) {
                case 1:
                    if (FeatureFlags.INSTANCE.isEnabled()) {
                        // All possibly non compliant ones
                        List selectedNonCompliantOperatives = NonCompliantOperatives.getNonCompliant(getContext(), visitId, selectedJobIds);
                        // The selected ones we can use
                        List operativeList = ItemIdUtils.excludeByItems(selectedOperatives, selectedNonCompliantOperatives);
                        // The selected ones that user has to reselect/skip
                        List operativesToShowForReselect = ItemIdUtils.selectByItems(selectedOperatives, selectedNonCompliantOperatives);

                        // Dialog is shown with "reselect failed operatives"
                        if (!operativesToShowForReselect.isEmpty()) {
                            // The non-compliant records matching the selection get their attempted
                            // start date updated, the failed operatives are marked unavailable in
                            // the list, and the dialog is told whether anything was added.
                            List nonCompliantOperatives = ItemIdUtils.filterByIds(selectedNonCompliantOperatives, selectedOperatives);
                            NonCompliantOperatives.updateAttemptedStartDate(getContext(), nonCompliantOperatives);
                            adapter.addUnavailable(operativesToShowForReselect);
                            showReselectDialog(operativesToShowForReselect, !operativeList.isEmpty());
                        }

                        // Nothing was added because it was all non compliant operatives
                        if (operativeList.isEmpty()) {
                            // Clearing the selection and returning here skips the back stack
                            // reset, so the user stays on this screen to reselect.
                            adapter.setSelectedIds(new int[]{});
                            return;
                        }

                        // operativeList is non-empty here, so the count is that of the compliant
                        // operatives actually added rather than the whole selection.
                        if (anchorView != null)
                            Snackbar.make(anchorView, (!operativeList.isEmpty()) ? ("Successfully added " + operativeList.size() + " operatives.") : "No operatives added.", Snackbar.LENGTH_LONG).show();

                        for (Job2 job : (ArrayList<Job2>) jobs) {
                            job.addOperatives((VisitTask[]) ArrayUtils.toArray(operativeList, VisitTask.class));
                        }
                        // Every job has received the same compliant operatives, and the sync call
                        // gets all jobs at once with that list.
                        LocationTasks.syncRecords((Job2[]) ArrayUtils.toArray(jobs, Job2.class), (VisitTask[]) ArrayUtils.toArray(operativeList, VisitTask.class), getContext());
                    } else {
                        // With the flag off, every selected operative is added without a
                        // compliance check, and the message counts the whole selection.
                        if (anchorView != null)
                            Snackbar.make(anchorView, (size != 0) ? ("Successfully added " + size + " operatives.") : "No operatives added.", Snackbar.LENGTH_LONG).show();

                        for (Job2 job : (ArrayList<Job2>) jobs) {
                            job.addOperatives(selectedOperatives);
                        }
                        LocationTasks.syncRecords((Job2[]) ArrayUtils.toArray(jobs, Job2.class), selectedOperatives, getContext());
                    }
                    break;
                case 2:
                    // Removal is refused as a whole if it would leave any job without operatives;
                    // nothing is changed and only the message is shown.
                    if (!canRemoveOperatives((Job2[]) jobs.toArray(new Job2[jobs.size()]), selectedOperatives)) {
                        if (anchorView != null)
                            Snackbar.make(anchorView, "Unable to remove operatives. You must leave at least 1 operative on the selected jobs.", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (anchorView != null)
                            Snackbar.make(anchorView, (size != 0) ? ("Successfully removed " + adapter.getSelected().size() + " operatives.") : "No operatives removed.", Snackbar.LENGTH_LONG).show();

                        for (Job2 job : (ArrayList<Job2>) jobs) {
                            job.removeOperatives(selectedOperatives);
                        }

                        // LocationTasks.reset takes all jobs and the removed operatives together,
                        // after each job has been updated.
                        LocationTasks.reset((Job2[]) jobs.toArray(new Job2[jobs.size()]), selectedOperatives, getContext());
                    }
            }

        // Reset stack after adding/removing operatives
        FragmentManager supportFragmentManager = getFragmentManager();
        if (supportFragmentManager != null) {
            // popBackStackImmediate removes an entry synchronously, so the count drops on each
            // pass and the loop stops with one entry left.
            while (supportFragmentManager.getBackStackEntryCount() > 1) {
                supportFragmentManager.popBackStackImmediate();
            }
        }
    }

    /**
     * For each job, counts matches between its operatives and the selection using sameAs; if the
     * count reaches the job's operative total, removal would empty it and false is returned.
     * Example: job with A and B, selection A and B gives 2 of 2, so false; selection A gives 1 of
     * 2, so the job passes. A job with no operatives gives 0 of 0 and also returns false; an empty
     * job array returns true.
     */
    private boolean canRemoveOperatives(Job2[] jobs, VisitTask[] selectedOperatives) {
        for (Job2 job : jobs) {
            VisitTask[] jobsOperatives = job.getOperatives();
            int validNameCount = 0;

            for (VisitTask operative : jobsOperatives) {
                for (VisitTask selected : selectedOperatives) {
                    if (operative.sameAs(selected)) {
                        validNameCount++;
                    }
                }
            }

            if (validNameCount == jobsOperatives.length) {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts from all team members in a HashSet, so duplicates collapse under VisitTask equality.
     * Mode 1 keeps members on none of the selected jobs; any other mode keeps members on every
     * selected job. Example: team A, B, C, job one with A and B, job two with B: adding offers C,
     * removing offers B. With no jobs, both modes offer the whole team.
     */
    private VisitTask[] getAvailableOperatives(int aoType) {
        Set<VisitTask> operativeSet = new HashSet<>();
        Collections.addAll(operativeSet, VisitRepository.getInstance().getTeamMembers());

        Iterator<VisitTask> iterator = operativeSet.iterator();

        if (aoType == 1) {
            Set<VisitTask> selectedOperatives = new HashSet<>();

            for (Job2 job : (ArrayList<Job2>) jobs) {
                Collections.addAll(selectedOperatives, job.getOperatives());
            }

            while (iterator.hasNext()) {
                VisitTask operative = iterator.next();

                if (selectedOperatives.contains(operative)) {
                    iterator.remove();
                }
            }

            return operativeSet.toArray(new VisitTask[operativeSet.size()]);

        } else {
            while (iterator.hasNext()) {
                VisitTask operative = iterator.next();

                for (Job2 job : (ArrayList<Job2>) jobs) {
                    Set<VisitTask> selectedOperatives = new HashSet<>();
                    Collections.addAll(selectedOperatives, job.getOperatives());

                    // Leaving the job loop after the first removal matters, since iterator.remove
                    // may be called only once per call to next.
                    if (!selectedOperatives.contains(operative)) {
                        iterator.remove();
                        break;
                    }
                }
            }

            return operativeSet.toArray(new VisitTask[operativeSet.size()]);
        }
    }

    /**
     * Only operative names reach the dialog; USER_MUST_RESELECT_OPERATIVES is true when no
     * compliant operative was added.
     */
    private void showReselectDialog(List list, boolean didAddSomething) {
        NonCompliantListFragment fragment = new NonCompliantListFragment();
        Bundle bundle = new Bundle();
        String[] selectedOperatives = (String[]) EnumStream.of(list).map(s -> getOperativeName((VisitTask) s)).toArray(String[]::new);
        bundle.putStringArray("SELECTED_NON_COMPLIANT_OPERATIVES", selectedOperatives);
        bundle.putBoolean("USER_MUST_RESELECT_OPERATIVES", !didAddSomething);
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), NonCompliantListFragment.NON_COMPLIANT_TAG);
    }

    private static String getOperativeName(VisitTask s) {
        return s.name;
    }
}
