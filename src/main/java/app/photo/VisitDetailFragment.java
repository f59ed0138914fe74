package app.photo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.VisitQueries;
import app.database.table.DbTable;
import app.database.table.ItemStage;
import app.database.table.JobStatus;
import app.database.table.VisitStatus;
import app.lansatro.ClientItem;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.JobAttribute;
import app.lansatro.VisitRepository;
import app.maint.list.JobListAdapter;
import app.res.AnimIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.ui.binding.SettingsScreenBinding;
import app.util.Logger;
import app.visit.ui.AccidentCommentsFragment;
import app.visit.ui.AoTypeChoiceFragment;
import app.visit.ui.CancelJobsFragment;
import app.visit.ui.NoOperativesFragment;
import app.visit.ui.OperativeSearchFragment;
import app.visit.ui.SuspendNoAccessFragment;
import app.visit.ui.VisitContactFragment;
import app.visit.ui.VisitsHomeFragment;

import api.sync.SomaSyncManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.disposables.CompositeDisposable;

import java.util.Arrays;

/**
 * ****************************************************************************************************************************************
 * This fragment displays the selected surveys details to the user and then list all the jobs of the selected survey
 */

public class VisitDetailFragment extends Fragment {
   private RecyclerView jobsList;
   private JobListAdapter jobsAdapter;
   private Job visit;
   private Bundle arguments;
   /**
    * Every subscription made in onViewCreated is added here, and onDestroyView calls clear() on this one
    * container. Any new stream subscription should be added here too, so it goes through the same
    * call.
    */
   private CompositeDisposable subscriptions = new CompositeDisposable();

   /**
    * Mirrors the select-all toggle. onSelectAllClick flips it, and updateSelectionToggle
    * overwrites it from the adapter, so it only reflects whichever of those ran last.
    */
   private boolean selectionMode;
   private TextView siteNameView, jobCountView, operativeCountView, addressView, dateView, notesView, photoCountView, dateLabelView;
   private Button selectionToggleButton, completeVisitButton, startJobsButton, cancelJobsButton;
   private ImageButton noteButton, photoButton, operativesButton;
   private Button detailsButton;
   /**
    * Back stack name for the attachment list and waste entry transactions. The camera transactions
    * use the camera fragment's tag as their back stack name instead.
    */
   public static final String BACK_STACK_TAG = "s1";

   private View anchorView;

   /**
    * Starts true and is only ever set to false, in bindVisit. A later rebind with an unrestricted
    * client never sets it back to true.
    */
   private boolean multipleStartAllowed = true;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.setHasOptionsMenu(true);

      View fragment = inflater.inflate(LayoutIds.fragment_visit_detail, container, false);
      SettingsScreenBinding bd = SettingsScreenBinding.bind(fragment);
      siteNameView = bd.titleText;
      jobCountView = bd.valueText;
      operativeCountView = bd.labelText;
      addressView = bd.minText;
      dateLabelView = bd.maxText;
      dateView = bd.stepText;
      notesView = bd.unitText;
      photoCountView = bd.summaryText;

      selectionToggleButton = bd.backButton;
      completeVisitButton = bd.resetButton;
      startJobsButton = bd.saveButton;
      cancelJobsButton = bd.applyButton;

      noteButton = bd.zoomInButton;
      photoButton = bd.zoomOutButton;
      operativesButton = bd.flashButton;

      jobsList = bd.optionsList;
      detailsButton = bd.closeButton;

      VisitRepository.getInstance().setFilter("Jobs");

      // anchorView stays null under any other host activity, and then showSnackbar shows nothing.
      if (getActivity() instanceof VisitsActivity) {
         anchorView = ((VisitsActivity)getActivity()).getSnackbarAnchor();
      }

      // A missing VISIT_ID reads as 0. If the repository returns no visit for the id, visit stays
      // null, the list gets no adapter, and onViewCreated attaches nothing.
      arguments = getArguments();
      if (arguments != null) {
         visit = VisitRepository.getInstance().findVisitById(arguments.getInt("VISIT_ID"));
      }

      // Initialise the view if survey is available
      if (visit != null) {
         // The adapter must exist before bindVisit runs, because bindVisit reads its select-all
         // state and selection status through updateSelectionToggle and updateButtons.
         jobsAdapter = new JobListAdapter(visit.getJobs(), getContext());
         bindVisit(visit);
         jobsList.setLayoutManager(new LinearLayoutManager(getContext()));
         jobsList.setAdapter(jobsAdapter);
      }

      return fragment;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      subscriptions.clear();
   }

   /**
    * ************************************************************************************************************************************
    * Adds subscriptions and click listeners
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Same guard as onCreateView. Without a loaded visit, no streams or click listeners are
      // attached, so every button on this screen does nothing.
      if (visit == null || jobsAdapter == null || arguments == null) {
         return;
      }
      subscriptions.add(VisitRepository.getInstance().getVisitsChanged()
         .subscribeOn(Schedulers.io())
         // Only listen for Job changes for this survey
         .filter(visit -> this.isCurrentVisit(visit))
         // Receive callbacks on the ui thread
         .observeOn(AndroidSchedulers.mainThread())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(this::onVisitChanged, Logger::errorWithStack));

      subscriptions.add(jobsAdapter.getJobToggles()
         .subscribe(this::onJobToggled, Logger::errorWithStack));

      subscriptions.add(jobsAdapter.getAttachmentRequests()
         .subscribe(this::openJobAttachments, Logger::errorWithStack));

      // Update when 1 or more surveys is changed
      subscriptions.add(VisitRepository.getInstance().getVisitsRemoved()
         .filter(visits -> isVisitUpdated(visits))
         .subscribe(this::onVisitsUpdated));

      // Toolbar buttons
      detailsButton.setOnClickListener(this::onDetailsClick);
      selectionToggleButton.setOnClickListener(this::onSelectAllClick);
      // The button is only dimmed, never disabled, so taps in other states still reach
      // onCompleteVisitClick, which explains the refusal. bindVisit and onCancelConfirmed apply
      // the same awaitingCompletion test.
      completeVisitButton.setAlpha(visit.getStatus() == VisitStatus.awaitingCompletion ? 1f : .15f);
      completeVisitButton.setOnClickListener(this::onCompleteVisitClick);

      // Job buttons
      noteButton.setOnClickListener(this::onOperativesClick);
      photoButton.setOnClickListener(this::onPhotoClick);
      operativesButton.setOnClickListener(this::onAmendOperativesClick);
      startJobsButton.setOnClickListener(this::onStartJobsClick);
      cancelJobsButton.setOnClickListener(this::onCancelOrSuspendClick);
   }

   /**
    * ********************************************************************************************************************************
    * Handles the client contact and cancel/suspend all menu items
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The visit is looked up again from VISIT_ID instead of using the field, so the menu acts on
      // whatever the repository holds now.
      Job visit = null;
      arguments = getArguments();
      if (arguments != null) {
         visit = VisitRepository.getInstance().findVisitById(arguments.getInt("VISIT_ID"));
      }
      if (visit == null) {
         // Returning false leaves the item unhandled when no visit is found.
         return false;
      }

      int id = item.getItemId();

      if (id == ViewIds.menu_contact) { // Client contact menu item
         VisitContactFragment contactFragment = new VisitContactFragment();
         contactFragment.setArguments(arguments);
         contactFragment.show(getFragmentManager(), VisitContactFragment.TAG);
         return true;
      }

      if (id == ViewIds.menu_suspend_all) { // Cancel/Suspend all menu item
         SuspendNoAccessFragment suspendDialog = new SuspendNoAccessFragment();
         // DIALOG_NAS_TYPE is written into the same arguments bundle that every dialog on this
         // screen receives. onCancelOrSuspendClick later writes 2 into it, so the last writer
         // decides the value.
         arguments.putInt("DIALOG_NAS_TYPE", 1);
         suspendDialog.setArguments(arguments);
         suspendDialog.setDismissListener(this::onOptionsDialogDismissed);
         suspendDialog.show(getFragmentManager(), SuspendNoAccessFragment.TAG);
         return true;
      }
      // Unrecognised items also report handled.
      return true;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Existing items are dropped first, so only the entries from visit_detail_menu remain.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(AnimIds.visit_detail_menu, menu);
   }

   @Override
   public void onResume() {
      super.onResume();
      if (getActivity() != null) {
         setAdjustPanMode(getActivity());
      }
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // The adapter is null when no visit was loaded, hence the check.
      if (isVisibleToUser && jobsAdapter != null) {
         jobsAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      if (hidden && jobsAdapter != null) {
         jobsAdapter.notifyDataSetChanged();
      }
   }

   /**
    * ***********************************************************************************************************************************
    * Keeps the soft keyboard hidden
    */
   private void onOptionsDialogDismissed(DialogInterface dialog) {
      if (getActivity() != null) {
         setAdjustPanMode(getActivity());
      }
   }

   /**
    * ***********************************************************************************************************************************
    * Keeps the soft keyboard hidden
    */
   public static void setAdjustPanMode(FragmentActivity activity) {
      // Does nothing when the activity has no window.
      if (activity.getWindow() != null) {
         activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      }
   }

   /***
    * Fills visit data to UI elements
    */
   private void bindVisit(final Job visit) {
      // Guard against no visit
      if (visit == null) {
         return;
      }

      // Set up card contents
      siteNameView.setText(visit.getSiteName());
      // The job count is read from the site record, not counted from getJobs().
      jobCountView.setText(getString(StringIds.job_count_format, visit.siteInfo.jobCount));
      operativeCountView.setText(getString(StringIds.operative_count_format, visit.operativeCount));
      addressView.setText(visit.siteInfo.fullAddress());

      boolean hasNotes = visit.getAccidentComments().equals("");
      notesView.setVisibility(hasNotes ? View.GONE : View.VISIBLE);
      notesView.setText(getString(StringIds.notes_format, visit.getAccidentComments()));

      // The photo count line is shown only for a positive count; zero hides it.
      boolean hasPhotos = visit.getPhotoCount() > 0;
      photoCountView.setVisibility(hasPhotos ? View.VISIBLE : View.GONE);
      photoCountView.setText(getString(StringIds.photo_count_format, visit.getPhotoCount()));

      // A null start time and one at epoch 0 both count as not started. In either case the label
      // and date show the schedule instead.
      boolean isInProgress = visit.getStartDate() != null && visit.getStartDate().getTime() != 0;
      dateLabelView.setText(isInProgress ? StringIds.started_label : StringIds.scheduled_label);
      dateView.setText(isInProgress
         ? VisitRepository.getInstance().getDateFormat().format(visit.getStartDate())
         : visit.getFormattedScheduledDate());

      completeVisitButton.setAlpha(visit.getStatus() == VisitStatus.awaitingCompletion ? 1f : 0.15f);

      // Update button if required
      if (jobsAdapter != null) {
         updateSelectionToggle(jobsAdapter.isSelectAll());
      }

      updateButtons();

      // With a restricting client, the select-all toggle is hidden and multiple start stays
      // disabled for the fragment's life, because nothing here shows the toggle again. A null
      // client changes neither.
      ClientItem client = visit.siteInfo.kind;
      if (client != null && client.active) {
         selectionToggleButton.setVisibility(View.GONE);
         multipleStartAllowed = false;
      }
   }

   /**
    * *******************************************************************************************************************************
    * Shows snackbar when button is disabled
    */
   private void showSnackbar(String message) {
      // Without an anchor view the message is dropped silently.
      if (anchorView != null) {
         Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG).show();
      }
   }

   /***
    * Dims the photo and operatives buttons unless the selection is in progress
    * @param status selection type
    */

   private void setPhotoButtonsEnabled(JobStatus status) {
      // Only an in-progress selection gives these buttons full opacity. notSet and notStarted dim
      // them to 25%, and updateButtons passes notSet for mixed selections.
      boolean cameraEnabled = status == JobStatus.inProgress;
      operativesButton.setAlpha(cameraEnabled ? 1.0f : .25f);
      photoButton.setAlpha(cameraEnabled ? 1.0f : .25f);
   }

   /***
    * set job buttons dimmed
    * @param dim enable and disable
    */
   private void setJobButtonsDimmed(boolean dim) {
      startJobsButton.setAlpha(dim ? .25f : 1.0f);
      cancelJobsButton.setAlpha(dim ? .25f : 1.0f);
   }

   /***
    * update job buttons
    * @param selectionType status
    */
   private void updateJobButtonLabels(JobStatus selectionType) {
      // Any status other than inProgress, notSet included, gets the start and cancel labels and
      // the start background.
      boolean completeJobs =  selectionType == JobStatus.inProgress;
      startJobsButton.setText(completeJobs ?
         StringIds.complete_jobs
         : StringIds.start_jobs);

      startJobsButton.setBackgroundResource(completeJobs ? DrawableIds.complete_button_background : DrawableIds.start_button_background);

      cancelJobsButton.setText(completeJobs ?
         StringIds.suspend_jobs
         : StringIds.cancel_jobs);
   }

   private void updateSelectionToggle(boolean isSelectionMode) {
      // When getContext() returns null, both the colour and selectionMode are left as they were.
      if (getContext() == null) {
         return;
      }

      selectionMode = isSelectionMode;
      selectionToggleButton.setBackgroundColor(isSelectionMode ?
         ContextCompat.getColor(getContext(), ColorIds.selection_active) : ContextCompat.getColor(getContext(), ColorIds.selection_inactive));
   }

   private void showInfoDialog() {
      VisitsHomeFragment dialogFragment = new VisitsHomeFragment();
      dialogFragment.show(getFragmentManager(), VisitsHomeFragment.TAG);
   }

   private void showStartJobsDialog() {
      NoOperativesFragment noOperativesFragment = new NoOperativesFragment();
      // A fresh bundle is built here instead of the shared arguments, so NoOperativesFragment
      // receives only these three values.
      Bundle bundle = new Bundle();
      bundle.putInt("VISIT_ID", visit.getVisitId());
      bundle.putIntArray("selectedJobIDs", jobsAdapter.getSelectedJobIds());
      bundle.putInt("table_type", DbTable.job.getCode());
      noOperativesFragment.setArguments(bundle);
      noOperativesFragment.show(getFragmentManager(), NoOperativesFragment.NO_OPERATIVES_TAG);
   }

   private void updateButtons() {
      if (jobsAdapter == null) {
         return;
      }
      JobStatus tatus = jobsAdapter.getSelectionStatus();
      updateJobButtonLabels(tatus);

      boolean dimPhotoButtons = true;
      // A mixed selection dims the photo, operatives, start and cancel buttons. The start and
      // cancel labels still follow getSelectionStatus() all the same.
      if (jobsAdapter.hasMixedSelection()) {
         setPhotoButtonsEnabled(JobStatus.notSet);
      } else {
         setPhotoButtonsEnabled(tatus);
         // With a uniform selection, start and cancel are dimmed only when the status is notSet.
         dimPhotoButtons = (tatus == JobStatus.notSet);
      }
      setJobButtonsDimmed(dimPhotoButtons);
   }

   /**
    * ****************************************************************************************************************
    * Determines if a specified surveys is current one or not
    *
    * @param visit The survey to which determine whether it is current or not.
    * @return True, if specified surveys is current, false otherwise.
    */
   private boolean isCurrentVisit(Job visit) {
      // A null field accepts every visit. Otherwise Job.equals decides, so the passed object need
      // not be the same instance as the field.
      return this.visit == null || visit.equals(this.visit);
   }

   /**
    * When user taps on a row of the job list, the job is selected or deselected.
    * It allows user to select multiple jobs.
    *
    * @param job The toggled job
    */
   private void onJobToggled(Job2 job) {
      // A tap on a selected job deselects it. The check relies on Job2 equality within
      // getSelectedJobs().
      if (jobsAdapter.getSelectedJobs().contains(job)) {
         jobsAdapter.deselect(job);
      } else {
         jobsAdapter.select(job);
      }

      jobsAdapter.notifyDataSetChanged();

      // Buttons and toggle are recomputed after every single tap, so the toggle colour tracks
      // isSelectAll() even when jobs are picked one by one.
      updateButtons();

      updateSelectionToggle(jobsAdapter.isSelectAll());
   }

   /**
    * *********************************************************************************************************************************
    * navigates to the job attachment list of the given job
    */
   private void openJobAttachments(final Job2 job) {
      Fragment jobAttachmentFragment = new JobAttachmentListFragment();
      // jobIdKey goes into the shared arguments bundle and stays there for later dialogs and
      // screens opened from here.
      arguments.putInt("jobIdKey", job.getJobId());
      jobAttachmentFragment.setArguments(arguments);
      if (getFragmentManager() != null) {
         FragmentTransaction transaction = getFragmentManager().beginTransaction();
         transaction.replace(ViewIds.fragment_container, jobAttachmentFragment, "JobAttListFragment");
         transaction.addToBackStack(BACK_STACK_TAG);
         transaction.commit();
      }
   }

   /**
    * Determines if the detailed survey has been updated in the list of added surveys.
    *
    * @param visits The complete list of newly added surveys
    * @return True, if the detailed survey has been updated, false otherwise.
    */
   private boolean isVisitUpdated(Job[] visits) {
      // Passes only when the array holds this visit by equals, getFragmentManager() is non-null,
      // and both isAdded() and isResumed() are true.
      return Arrays.asList(visits).contains(visit) && getFragmentManager() != null && isAdded() && isResumed();
   }

   /**
    * Called when 1 or more surveys have been updated.
    *
    * @param visits The newly updated surveys.
    */
   private void onVisitsUpdated(Job[] visits) {
      // The updated visits are not read. Every update that passes the filter opens a new
      // WasteDialogFragment.
      showInfoDialog();
   }

   /**
    * Called when a survey has been changed.
    *
    * @param visit The changed survey.
    */
   private void onVisitChanged(Job visit) {
      // A change that arrives while isResumed() is false is dropped, not queued. The screen keeps its
      // previous data until the next change.
      if (isResumed()) {
         // The field is replaced so that isCurrentVisit and later handlers compare against the
         // newest object.
         this.visit = visit;
         bindVisit(visit);
         updateSelectionToggle(jobsAdapter.isSelectAll());
         jobsAdapter.setJobs(visit.getJobs());
      }
   }

   /**
    * Called  when click cancelOrSuspend button ***
    */
   private void onCancelOrSuspendClick(final View view) {
      String alertMessage = "";
      if (jobsAdapter.hasMixedSelection()) {
         switch (jobsAdapter.getSelectionStatus()) {
            case notStarted:
               alertMessage = "Cannot cancel jobs as one or more selected jobs is in progress";
               break;
            case inProgress:
               alertMessage = "Cannot suspend jobs as one or more selected jobs is not in progress";
               break;
            default:
               alertMessage = "Jobs cannot be cancelled or suspended at the moment";
               break;
         }
      } else {
         switch (jobsAdapter.getSelectionStatus()) {
            case inProgress:
               SuspendNoAccessFragment suspendDialogFragment = new SuspendNoAccessFragment();
               // Type 2 is used for suspending from the job buttons and type 1 by the suspend-all
               // menu item, both through the same bundle.
               arguments.putInt("DIALOG_NAS_TYPE", 2);
               arguments.putIntArray("selectedJobIDs", jobsAdapter.getSelectedJobIds());
               suspendDialogFragment.setArguments(arguments);
               suspendDialogFragment.setDismissListener(this::onSuspendDialogDismissed);
               suspendDialogFragment.show(getFragmentManager(), SuspendNoAccessFragment.TAG);
               return;
            case notStarted:
               int checkedJobsCount = jobsAdapter.getSelectedJobs().size();
               int totalJobCount = jobsAdapter.getItemCount();
               // Cancelling is refused when more than 3 jobs are selected and the count also
               // exceeds 80% of getItemCount(), truncated. With getItemCount() at 10 the cutoff is 8, so 9 or 10 are
               // refused. With getItemCount() at 4, (int) 3.2 gives 3, so selecting all 4 is refused. Three
               // or fewer are never refused by this check.
               if (checkedJobsCount > 3 && checkedJobsCount > (int) (totalJobCount * .80)) {
                  //show alert dialog notifying user to reduce number of job to cancel
                  android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), StyleIds.alert_dialog_theme);
                  builder.setTitle("Sorry");
                  builder.setMessage("You cannot cancel all the jobs. Please select the specific jobs you cannot complete.");
                  builder.setNegativeButton("OK", this::onSorryOk);
                  android.app.AlertDialog dialog = builder.create();
                  dialog.show();

               } else {
                  // If getArguments() also gives null, CancelJobsFragment receives null and no selected ids.
                  if (arguments == null) {
                     arguments = getArguments();
                  }
                  CancelJobsFragment cancelJobsFragment = new CancelJobsFragment();
                  if (arguments != null) {
                     arguments.putIntArray("selectedJobIDs", jobsAdapter.getSelectedJobIds());
                  }
                  cancelJobsFragment.setArguments(arguments);
                  cancelJobsFragment.setDismissListener(this::onCancelConfirmed);
                  cancelJobsFragment.show(getFragmentManager(), CancelJobsFragment.CANCEL_JOBS_TAG);
               }
               return;
            default:
               alertMessage = "Cannot cancel when there are no jobs selected";
               break;
         }
      }

      // Reached only for refused cases, because every branch that opens a dialog returns first.
      showSnackbar(alertMessage);
   }

   /**
    * *****************************************************************************************************************************
    * Clears the selection after the alert is dismissed
    */
   private void onSorryOk(DialogInterface dialog, int which) {
      // The whole selection is dropped, so the user picks jobs again from nothing.
      jobsAdapter.clearSelection();
      updateSelectionToggle(false);
   }

   /**
    * *****************************************************************************************************************************
    * Keeps the soft keyboard hidden
    */
   private void onSuspendDialogDismissed(DialogInterface dialog) {
      if (getActivity() != null) {
         setAdjustPanMode(getActivity());
      }
   }

   /** **************************************************************************************************************************
    * Called when cancelling the selected jobs is confirmed
    */
   private void onCancelConfirmed(DialogInterface dialogInterface) {
      // The status is refreshed before the visit goes to getVisitsChanged().accept and before the
      // complete button's alpha is read from it.
      visit.updateStatus();
      jobsAdapter.clearSelection();
      jobsAdapter.refresh();
      VisitRepository.getInstance().getVisitsChanged().accept(visit);

      if (completeVisitButton != null) {
         completeVisitButton.setAlpha(visit.getStatus() == VisitStatus.awaitingCompletion ? 1f : .15f);
      }

      updateSelectionToggle(false);
      updateButtons();
   }

   /****************************************************************************************************************************
    * Called when click details button
    */
   private void onDetailsClick(final View view) {
      AccidentCommentsFragment detailFragment = new AccidentCommentsFragment();
      detailFragment.setArguments(arguments);
      detailFragment.setDismissListener(this::onDetailsDialogDismissed);
      detailFragment.show(getFragmentManager(), AccidentCommentsFragment.TAG);
   }

   /**
    * ****************************************************************************************************************************
    * Keeps the soft keyboard hidden after dismissing the accident comment dialog
    *
    * @param dialogInterface The dismissed dialog
    */
   private void onDetailsDialogDismissed(DialogInterface dialogInterface) {
      if (getActivity() != null) {
         setAdjustPanMode(getActivity());
      }
   }

   /**
    * **********************************************************************************************************************************
    * Selects all job for particular surveys when selectAll is clicked
    */
   private void onSelectAllClick(final View view) {
      // With nothing selectable, the toggle is forced off and the adapter is left alone. Otherwise
      // the toggle flips and the adapter follows the new value.
      if (jobsAdapter.getSelectableJobs().size() == 0) {
         updateSelectionToggle(false);
      } else {
         updateSelectionToggle(selectionMode = !selectionMode);
         jobsAdapter.setSelectAll(selectionMode);
         updateButtons();
      }
   }

   /**
    * ***************************************************************************************************************************
    * Called when completeVisit is clicked
    */
   private void onCompleteVisitClick(final View view) {
      if (visit.getStatus() == VisitStatus.awaitingCompletion) {
         // navigating to WasteEntry screen
         WasteEntryFragment wasteEntryFragment = new WasteEntryFragment();
         wasteEntryFragment.setArguments(arguments);
         if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragment_container, wasteEntryFragment);
            transaction.addToBackStack(BACK_STACK_TAG);
            transaction.commitAllowingStateLoss();
         }

      } else {
         // hasNoCompletedJobs chooses between the message for no completed jobs and the one for
         // outstanding jobs.
         String message = visit.hasNoCompletedJobs()
            ? "Please complete at least 1 job before completing the visit"
            : "Cannot complete visit as there are still outstanding jobs";
         showSnackbar(message);
      }
   }

   /**
    * Opens the operative search dialog
    */
   private void onOperativesClick(final View view) {
      OperativeSearchFragment operativeSearchFragment = new OperativeSearchFragment();
      operativeSearchFragment.setArguments(getArguments());
      operativeSearchFragment.setDismissListener(this::onOperativesDialogDismissed);
      operativeSearchFragment.show(getFragmentManager(), OperativeSearchFragment.OPERATIVE_SEARCH_TAG);
   }

   /**
    * *******************************************************************************************************************************
    * Clears the selection when the operative search dialog is dismissed
    *
    * @param dialogInterface The dismissed data
    */
   private void onOperativesDialogDismissed(DialogInterface dialogInterface) {
      // The selection is cleared however the operative search dialog was closed.
      jobsAdapter.clearSelection();
      updateSelectionToggle(jobsAdapter.isSelectAll());
   }

   /**
    * ***Takes photo for all the selected jobs *****
    * *
    */
   private void onPhotoClick(final View view) {
      // A mixed selection only blocks here when the status is not notSet. A mixed notSet selection
      // falls through to the last message.
      if (jobsAdapter.hasMixedSelection() && jobsAdapter.getSelectionStatus() != JobStatus.notSet) {
         showSnackbar("Cannot add photo as one or more selected jobs is not in progress");
      } else if (JobStatus.inProgress == jobsAdapter.getSelectionStatus()) {
         // Create fragment
         Fragment cameraFragment = VisitsActivity.isRestrictedDevice ? new CameraFragment2() : new CameraFragment();
         // Photos taken here are tagged ItemStage.inProgress. onStartJobsClick uses
         // ItemStage.after for the completion photos.
         arguments.putInt("photo_type", ItemStage.inProgress.getCode());
         arguments.putInt("table_type", DbTable.job.getCode());
         arguments.putIntArray("selectedJobIDs", jobsAdapter.getSelectedJobIds());
         cameraFragment.setArguments(arguments);
         if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The camera fragment's tag serves as both the transaction tag and the back stack
            // name. GalleryFragment finds the camera by that tag to reload its photos after
            // deletions.
            transaction.replace(ViewIds.fragment_container, cameraFragment, VisitsActivity.isRestrictedDevice ?
               CameraFragment2.TAG : CameraFragment.TAG);
            transaction.addToBackStack(VisitsActivity.isRestrictedDevice ? CameraFragment2.TAG : CameraFragment.TAG);
            transaction.commit();
         }
      } else {
         showSnackbar("Cannot add photo without selecting a job that is in progress");
      }
   }

   /**
    * ***Amends  operative for the selected job if the job is in progress*****
    * *
    */

   private void onAmendOperativesClick(final View view) {
      // Same selection rules as onPhotoClick.
      if (jobsAdapter.hasMixedSelection() && jobsAdapter.getSelectionStatus() != JobStatus.notSet) {
         showSnackbar("Cannot amend operatives as one or more selected jobs is not in progress");
      } else if (JobStatus.inProgress == jobsAdapter.getSelectionStatus()) {
         AoTypeChoiceFragment aoTypeChoiceFragment = new AoTypeChoiceFragment();
         arguments.putIntArray("selectedJobIDs", jobsAdapter.getSelectedJobIds());
         aoTypeChoiceFragment.setArguments(arguments);
         aoTypeChoiceFragment.show(getFragmentManager(), AoTypeChoiceFragment.AO_TYPE_TAG);
      } else {
         showSnackbar("Cannot amend operatives without selecting a job that is in progress");
      }
   }
   /***
    * start jobs or complete jobs accordingly *****
    * *
    */
   private void onStartJobsClick(final View view) {
      String message = "";
      if (jobsAdapter.hasMixedSelection()) {
         switch (jobsAdapter.getSelectionStatus()) {
            case notStarted:
               message = "Cannot start jobs as one or more selected jobs is in progress";
               break;
            case inProgress:
               message = "Cannot complete jobs as one or more selected jobs is not in progress";
               break;
            case notSet:
            default:
               message = "Jobs cannot be started or completed at the moment";
               break;
         }
      } else {
         switch(jobsAdapter.getSelectionStatus()) {
            case inProgress:
               // Completion is blocked while any selected job has a required attribute that is not
               // complete. The message is the plural form when more than one job is selected.
               if (hasIncompleteRequiredQuestions((Job2[])jobsAdapter.getSelectedJobs().toArray(new Job2[jobsAdapter.getSelectedJobs().size()]))) {
                  message = getString(jobsAdapter.getSelectedJobs().size() > 1 ? StringIds.incomplete_questions_multiple : StringIds.incomplete_questions_single);
               } else {
                  // Moving to camera screen to capture after photos
                  Fragment cameraFragment = VisitsActivity.isRestrictedDevice ? new CameraFragment2() : new CameraFragment();
                  arguments.putInt("photo_type", ItemStage.after.getCode());
                  arguments.putInt("table_type", DbTable.job.getCode());
                  arguments.putIntArray("selectedJobIDs", jobsAdapter.getSelectedJobIds());
                  arguments.putInt("isSuspend", 0);
                  cameraFragment.setArguments(arguments);
                  if (getFragmentManager() != null) {
                     FragmentTransaction transaction = getFragmentManager().beginTransaction();
                     transaction.replace(ViewIds.fragment_container, cameraFragment, VisitsActivity.isRestrictedDevice ? CameraFragment2.TAG : CameraFragment.TAG);
                     transaction.addToBackStack(VisitsActivity.isRestrictedDevice ? CameraFragment2.TAG : CameraFragment.TAG);
                     transaction.commit();
                  }
                  return;
               }
               break;
            case notStarted:
               // Check multiple start of jobs is allowed for this site
               if (jobsAdapter.hasMultipleSelected() && !multipleStartAllowed) {
                  showSnackbar("Starting multiple jobs is not allowed for this client");
                  jobsAdapter.setSelectAll(false);
                  updateButtons();
                  updateSelectionToggle(false);
               } else {
                  // Check whether the selected site requires web entry
                  if (visit.siteInfo.hasComment() && !visit.isUrlShown() && getContext() != null && SomaSyncManager.getInstance().isWebEntryEnabled(getContext())) {
                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(visit.siteInfo.getComment()));
                     try {
                        startActivity(intent);
                     } catch (ActivityNotFoundException ex) {
                        showSnackbar("No browser available to open the link");
                     }
                     visit.markUrlShown();
                     VisitQueries.markUrlShown(visit.getVisitId(), getContext());
                     VisitRepository.getInstance().getVisitsChanged().accept(visit);

                  } else {
                     // open alert dialog asking user to enter operatives
                     showStartJobsDialog();
                  }
               }
               return;
            default:
               message = "Cannot start when there are no jobs selected";
               break;
         }
      }

      showSnackbar(message);
   }

   /**
    * Returns true at the first required, incomplete attribute on any job. An empty array, or jobs
    * without attributes, gives false.
    */
   private boolean hasIncompleteRequiredQuestions(Job2[] jobs) {
      // Get selected jobs
      for (Job2 j : jobs) {
         // Check each required non-complete question
         for (JobAttribute att : j.getAttributes()) {
            if (att.required && !att.hasValue()) {
               return true;
            }
         }
      }

      return false;
   }
}
