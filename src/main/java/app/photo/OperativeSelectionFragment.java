/*
 * Lets the user choose which team members of a visit start work on the chosen jobs, then opens the
 * before-photo camera screen for them. onCreateView reads the visit id and job ids from the
 * argument bundle, loads the team from VisitRepository and the non-compliant list from
 * NonCompliantOperatives, and builds a two-column selectable grid. Confirming splits the selection
 * against that list. An attempted start date is saved for flagged operatives, who are then listed
 * in a dialog and made unavailable, and the rest go on to the camera. A per-job flag is written
 * back through JobReportRepository after setup and after each confirm.
 */
package app.photo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.maint.list.SelectableItemAdapter;

import app.data.JobReportRepository;
import app.data.NonCompliantOperatives;

import app.database.table.ItemStage;
import app.database.table.JobStatus;

import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTask;

import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ViewIds;

import app.stream.EnumStream;

import app.ui.binding.TextRecyclerBinding;

import app.util.ItemIdUtils;

import app.visit.ui.HelpFragment;
import app.visit.ui.NonCompliantListFragment;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import java.util.Iterator;
import java.util.List;

public class OperativeSelectionFragment
extends Fragment {

    private RecyclerView recyclerView;
    private SelectableItemAdapter adapter;
    private Button confirmButton;

    /**
     * Ids of the jobs chosen before this screen, read from "selectedJobIDs"; updateOperativeStates
     * writes one flag per entry.
     */
    private int[] jobIds;
    private int visitId;
    /**
     * Every team member of the current visit as returned by VisitRepository; the grid shows this
     * whole array.
     */
    private VisitTask[] operatives;

    /**
     * Operatives from NonCompliantOperatives for this visit and these jobs; reloaded after a
     * confirm that includes any of them, so the checks that follow read the stored state.
     */
    private List selectedOperatives;
    /**
     * The fragment's own argument bundle; navigateToPhotos writes into this same object and hands
     * it to the camera fragment, so "selected ops" is present when this screen is rebuilt from the
     * back stack.
     */
    private Bundle arguments;
    /**
     * Snackbar anchor from VisitsActivity; stays null under any other host, and then the
     * empty-selection message is not shown.
     */
    private View anchorView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu runs and the select-all item appears.
        setHasOptionsMenu(true);

        View fragmentView = inflater.inflate(LayoutIds.textRecycler, container, false);
        TextRecyclerBinding binding = TextRecyclerBinding.bind(fragmentView);

        confirmButton = binding.textListButton;
        recyclerView = binding.textListRecyclerView;

        if (getActivity() instanceof VisitsActivity) {
            anchorView = ((VisitsActivity) getActivity()).getSnackbarAnchor();
        }

        VisitRepository.getInstance().setFilter("Select Operatives");
        arguments = getArguments();

        if (arguments != null) {

            final Context context = getContext();

            visitId = arguments.getInt("VISIT_ID");
            jobIds = arguments.getIntArray("selectedJobIDs");
            operatives = VisitRepository.getInstance().getTeamMembers();
            // Must be loaded before the adapter, because the initial active set passed to it is
            // derived from this list.
            selectedOperatives = NonCompliantOperatives.getNonCompliant(context, visitId, jobIds);

            // The adapter gets the whole team plus the subset returned by ItemIdUtils.selectActive
            // for the team and the non-compliant list.
            adapter = new SelectableItemAdapter(
                operatives,
                ItemIdUtils.selectActive(operatives, selectedOperatives),
                context);

            // Restores ids saved under "selected ops"; Bundle.getIntArray yields null when the key
            // is absent, as on first entry, and after returning from the camera it holds the ids
            // that were sent there.
            adapter.setSelectedIds(arguments.getIntArray("selected ops"));
            recyclerView.setHasFixedSize(true);

            // Two columns of operatives.
            GridLayoutManager layoutManager = (new GridLayoutManager(getContext(), 2));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // When ItemIdUtils.matchesAllIds reports true for the team and the non-compliant list,
            // the help dialog opens and the chosen jobs are put on hold before any selection is
            // made.
            if (hasChanges()) {
                showSelectionDialog();
                markOnHold();
            }

            // Runs on every creation so the stored per-job flags match the freshly loaded list.
            updateOperativeStates();
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attached here rather than in onCreateView; the button reference was taken there.
        confirmButton.setOnClickListener((v) -> onConfirmClick(v));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Cleared first so only this screen's menu is inflated into it.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(MenuIds.operativeSelection, menu);
    }

    /**
     * Locks the hosting activity to portrait orientation.
     *
     * @param context the context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /* ************************************************************************************
     *                                 E V E N T  H A N D L E R S
     * ************************************************************************************
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the select-all item has an action, but true is returned for every item, marking
        // each as handled.
        if (item.getItemId() == ViewIds.selectAll) {

            if (adapter != null) {
                adapter.toggleSelectAll();
            }
        }

        return true;
    }

    private void onConfirmClick(View view) {

        if (arguments != null) {

            // An adapter with nothing selected blocks the confirm and only shows a hint.
            if (adapter != null && adapter.getSelected().isEmpty()) {

                if (anchorView != null) {
                    Snackbar.make(anchorView,
                        "Please select at least 1 operative to begin work.",
                        Snackbar.LENGTH_LONG).show();
                }

            } else {

                Iterator iterator;
                int[] selectedIds = null;
                VisitTask[] selectedOps = null;
                int[] remainingIds = null;
                int idx = 0;
                List remainingOperatives = null;
                List nonCompliantOperatives = null;

                // Collect the selected operatives and their ids from the adapter.
                iterator = ((SelectableItemAdapter) recyclerView.getAdapter()).getSelected().iterator();
                // Both arrays are sized from the selection count, so idx, which advances once per
                // element, fills them exactly; three picked operatives give indices 0, 1 and 2.
                selectedIds = new int[((SelectableItemAdapter) recyclerView.getAdapter()).getSelected().size()];
                selectedOps = new VisitTask[((SelectableItemAdapter) recyclerView.getAdapter()).getSelected().size()];

                while (iterator.hasNext()) {

                    VisitTask operative = (VisitTask) iterator.next();

                    selectedIds[idx] = operative.id;
                    selectedOps[idx] = operative;

                    idx += 1;
                }

                // Split the selection into operatives that may continue and non-compliant ones.
                remainingOperatives = ItemIdUtils.excludeByItems(selectedOps, selectedOperatives);
                nonCompliantOperatives = ItemIdUtils.selectByItems(selectedOps, selectedOperatives);
                // remainingIds keeps the order of remainingOperatives and is what the grid keeps
                // selected and the camera receives.
                remainingIds = EnumStream.of(remainingOperatives)
                    .mapToInt((c) -> operativeId((VisitTask) c)).toArray();

                // Save the updated operatives and reload them.
                if (!nonCompliantOperatives.isEmpty()) {

                    // Saves an attempted start date for selectedOperatives filtered by the current
                    // selection, then reloads the list so hasChanges and updateOperativeStates
                    // below see the stored state.
                    NonCompliantOperatives
                        .updateAttemptedStartDate(getContext(), ItemIdUtils.filterByIds(selectedOperatives, selectedOps));

                    selectedOperatives = NonCompliantOperatives
                        .getNonCompliant(getContext(), visitId, jobIds);
                }

                // Same check as on creation, now against the reloaded list.
                if (hasChanges()) {
                    showSelectionDialog();
                    markOnHold();
                }

                if (!nonCompliantOperatives.isEmpty()) {
                    // The second argument is false when no selected operative may continue, and
                    // the dialog then receives USER_MUST_RESELECT_OPERATIVES as true.
                    showNonCompliantDialog(nonCompliantOperatives, !remainingOperatives.isEmpty());
                    ((SelectableItemAdapter) recyclerView.getAdapter()).setSelectedIds(remainingIds);
                    ((SelectableItemAdapter) recyclerView.getAdapter()).addUnavailable(nonCompliantOperatives);
                }

                // Navigation happens only if at least one operative remains; when every selected
                // one is flagged, the user stays here to reselect.
                if (!remainingOperatives.isEmpty()) {
                    navigateToPhotos(remainingIds);
                }

                // Runs after a possible navigation commit; it only writes flags and touches no
                // views.
                updateOperativeStates();
            }
        }
    }

    /**
     * Used by the mapToInt lambda in onConfirmClick.
     */
    private static int operativeId(VisitTask operative) {
        return operative.id;
    }

    private static String operativeName(VisitTask operative) {
        return operative.name;
    }

    /**
     * Array factory for toArray, so the stream produces a real String[] and the cast in
     * showNonCompliantDialog holds.
     */
    private static String[] newStringArray(int count) {
        return new String[count];
    }

    /* ************************************************************************************
     *                                 I M P L E M E N T A T I O N
     * ************************************************************************************
     */
    private boolean hasChanges() {
        // The result comes straight from ItemIdUtils.matchesAllIds over the full team and the
        // non-compliant list; true triggers the help dialog and the on-hold marking.
        return ItemIdUtils.matchesAllIds(operatives, selectedOperatives);
    }

    /**
     * Shows the help dialog.
     */
    private void showSelectionDialog()  {
        new HelpFragment().show(getFragmentManager(), HelpFragment.TAG);
    }

    /**
     * Shows the list of the selected non-compliant operatives.
     */
    private void showNonCompliantDialog(List nonCompliantOperatives, boolean backButtonVisibility) {

        // A fresh Bundle is built here, unlike in navigateToPhotos, so this fragment's own
        // arguments stay unchanged; names are passed in list order.
        NonCompliantListFragment fragment = new NonCompliantListFragment();
        Bundle arguments = new Bundle();

        arguments.putStringArray("SELECTED_NON_COMPLIANT_OPERATIVES",
            (String[]) (EnumStream.of(nonCompliantOperatives)
                .map((c) -> operativeName((VisitTask) c))
                .toArray((int size) -> newStringArray(size))));

        arguments.putBoolean("USER_MUST_RESELECT_OPERATIVES", !backButtonVisibility);
        fragment.setArguments(arguments);
        fragment.show(getFragmentManager(), NonCompliantListFragment.NON_COMPLIANT_TAG);
    }

    /**
     * Opens the camera screen for the selected operatives.
     *
     * @param selectedIds int[]
     */
    private void navigateToPhotos(int[] selectedIds) {

        // Nothing happens when the fragment has no manager, for example once it is detached.
        if (getFragmentManager() != null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment newFragment = null;

            // The same flag selects the fragment class, its tag and the back-stack name.
            if (VisitsActivity.isRestrictedDevice) {
                newFragment = new CameraFragment2();
            } else {
                newFragment = new CameraFragment();
            }

            // These keys are written into this fragment's own bundle, which the camera fragment
            // shares; isSuspend is 0 and photo_type is the code of ItemStage.before.
            arguments.putIntArray("selected ops", selectedIds);
            arguments.putInt("isSuspend", 0);
            arguments.putInt("photo_type", ItemStage.before.getCode());
            newFragment.setArguments(arguments);
            transaction.replace(ViewIds.fragmentContainer, newFragment,
                    VisitsActivity.isRestrictedDevice ? CameraFragment2.TAG : CameraFragment.TAG);

            // The back-stack entry lets back return to this selection screen.
            transaction.addToBackStack(VisitsActivity.isRestrictedDevice ? CameraFragment2.TAG : CameraFragment.TAG);
            transaction.commit();
        }
    }

    /**
     * Sets the status of the selected jobs of the visit to on hold.
     */
    private void markOnHold() {

        // With no visit for visitId nothing is changed.
        Job job = VisitRepository.getInstance().findVisitById(visitId);

        if (job != null) {

            Job2[] pages = VisitRepository.findJobsByIds(job, jobIds);
            // requireContext throws IllegalStateException if the fragment is not attached.
            JobReportRepository.setJobsStatus(requireContext(), pages, JobStatus.onHold);
        }
    }

    /**
     * Stores for each selected job whether the operatives have changed.
     */
    private void updateOperativeStates() {

        // One flag per job id, each computed by ItemIdUtils.matchesAllIdsForType from the team,
        // the non-compliant list and that id.
        for (final int id : jobIds) {

            boolean b = ItemIdUtils.matchesAllIdsForType(operatives, selectedOperatives, id);
            JobReportRepository.setNoCompliantOperatives(getContext(), id, b);
        }
    }
}
