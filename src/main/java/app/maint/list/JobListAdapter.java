/*
 * Shows an array of jobs and keeps an ordered list of selected jobs that only ever holds
 * not-started, suspended or in-progress jobs. A row tap does not change the selection here: it
 * only emits the job, and the listener calls select or deselect and then refresh. Jobs are grouped
 * as inProgress or notStarted so the screen can tell whether the selection can be acted on as one.
 * setJobs swaps in new job objects and carries the selection over by Job2 equality.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.database.table.JobStatus;
import app.lansatro.Job2;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.ui.binding.PercentItemBinding;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The jobs of one visit. A tap on a job that can still be worked on emits it on getJobToggles (the
 * visit screen then selects or unselects it); the attachment button of a job with questions emits
 * it on getAttachmentRequests. A suspended job counts as not started, as it can be started again.
 */
public class JobListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private Job2[] jobs;
    /**
     * A list rather than a set, so the order of selection is kept. contains and remove go through
     * Job2.equals, which matches on the server id or on a non-zero phoneCreatedId.
     */
    private final ArrayList<Job2> selectedJobs = new ArrayList<>();
    private final PublishSubject<Job2> jobToggles = PublishSubject.create();
    private final PublishSubject<Job2> attachmentRequests = PublishSubject.create();

    static class JobViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView selectedMark;
        ImageButton attachmentButton;

        JobViewHolder(View view) {
            super(view);
            PercentItemBinding binding = PercentItemBinding.bind(view);
            nameView = binding.nameText;
            statusView = binding.descriptionText;
            selectedMark = binding.avatar;
            attachmentButton = binding.backButton;
        }
    }

    public JobListAdapter(Job2[] jobs, Context context) {
        // A null array becomes an empty one, so counting and looping work with no jobs.
        this.jobs = jobs != null ? jobs : new Job2[0];
        this.context = context;
    }

    public Observable<Job2> getJobToggles() {
        return jobToggles;
    }

    public Observable<Job2> getAttachmentRequests() {
        return attachmentRequests;
    }

    /**
     * Not started, suspended and in-progress jobs; the others are done with.
     */
    public ArrayList<Job2> getSelectableJobs() {
        ArrayList<Job2> selectable = new ArrayList<>();
        for (Job2 job : jobs) {
            if (job != null && isSelectable(job)) {
                selectable.add(job);
            }
        }
        return selectable;
    }

    private static boolean isSelectable(Job2 job) {
        // Completed, cancelled, uploaded and on-hold jobs all return false here.
        return job.isNotStarted() || job.isSuspended() || job.isInProgress();
    }

    private static JobStatus groupOf(Job2 job) {
        // Every job that is not in progress falls in the notStarted group, including suspended
        // ones.
        return job.isInProgress() ? JobStatus.inProgress : JobStatus.notStarted;
    }

    /**
     * The live selection, in the order the jobs were selected.
     */
    public ArrayList<Job2> getSelectedJobs() {
        // This is the live list, not a copy. Edits to it change the selection without redrawing
        // the rows.
        return selectedJobs;
    }

    public int[] getSelectedJobIds() {
        int[] ids = new int[selectedJobs.size()];
        for (int i = 0; i < ids.length; i++) {
            // These are server job ids. A job that has none yet gives its negative id, as
            // described in Job2.assignJobId.
            ids[i] = selectedJobs.get(i).getJobId();
        }
        return ids;
    }

    public void select(Job2 job) {
        // Jobs that are done or already selected are ignored. Neither select nor deselect redraws,
        // so the caller must call refresh afterwards.
        if (isSelectable(job) && !selectedJobs.contains(job)) {
            selectedJobs.add(job);
        }
    }

    public void deselect(Job2 job) {
        // Because equality is used, a different instance of the same job is removed too.
        selectedJobs.remove(job);
    }

    public void clearSelection() {
        selectedJobs.clear();
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean all) {
        selectedJobs.clear();
        if (all) {
            // Select-all takes the jobs in array order and replaces the earlier selection order.
            selectedJobs.addAll(getSelectableJobs());
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        ArrayList<Job2> selectable = getSelectableJobs();
        // With no selectable jobs this returns false, so a visit whose jobs are all done never
        // shows as all selected.
        return !selectable.isEmpty() && selectedJobs.containsAll(selectable);
    }

    public boolean hasMultipleSelected() {
        return selectedJobs.size() > 1;
    }

    /**
     * notSet with nothing selected; otherwise notStarted or inProgress, taken from the first
     * selected job (the whole selection's status unless hasMixedSelection).
     */
    public JobStatus getSelectionStatus() {
        // The first selected job decides: [in progress, suspended] gives inProgress.
        return selectedJobs.isEmpty() ? JobStatus.notSet : groupOf(selectedJobs.get(0));
    }

    public boolean hasMixedSelection() {
        for (Job2 job : selectedJobs) {
            // For example, [in progress, suspended] compares notStarted with inProgress and
            // returns true.
            if (groupOf(job) != getSelectionStatus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the jobs; selected jobs that are gone or no longer selectable leave the selection,
     * the others are replaced by their new instances.
     */
    public void setJobs(Job2[] newJobs) {
        jobs = newJobs != null ? newJobs : new Job2[0];
        ArrayList<Job2> kept = new ArrayList<>();
        for (Job2 selected : selectedJobs) {
            // Kept jobs follow the old selection order, and each one is the new instance from
            // newJobs.
            for (Job2 job : jobs) {
                if (job != null && job.equals(selected) && isSelectable(job)) {
                    kept.add(job);
                }
            }
        }
        // Clearing and refilling keeps the same list object, so lists returned earlier by
        // getSelectedJobs stay live.
        selectedJobs.clear();
        selectedJobs.addAll(kept);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JobViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.jobItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        JobViewHolder holder = (JobViewHolder) viewHolder;
        Job2 job = jobs[position];
        boolean selected = selectedJobs.contains(job);
        holder.nameView.setText(job.getDisplayName());
        holder.statusView.setText(job.getStatus().toString());
        holder.selectedMark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // hasAttributes needs a non-null attributes array on every job.
        holder.attachmentButton.setVisibility(job.hasAttributes() ? View.VISIBLE : View.GONE);
        holder.attachmentButton.setOnClickListener(v -> attachmentRequests.onNext(job));
        // A done job gets a null listener, which clears any listener left on a recycled holder.
        holder.itemView.setOnClickListener(isSelectable(job) ? v -> jobToggles.onNext(job) : null);
        // With a null context the background is left as it was.
        if (context != null) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                    selected ? ColorIds.selected : isSelectable(job) ? ColorIds.unselected : ColorIds.inactive));
        }
    }

    @Override
    public int getItemCount() {
        return jobs.length;
    }
}
