/*
 * Lets the user pick a cancel reason for a set of jobs on a visit and records the cancellation.
 * onCreate resolves the visit from "VISIT_ID" and each id in "selectedJobIDs" to a job,
 * onCreateView attaches a CancelJobsAdapter only when that id array was present, and onViewCreated
 * subscribes to the adapter's selections once visit, jobs and adapter all exist. Each emitted
 * value reaches cancelJobs as the cancel reason id, which updates the jobs, persists them,
 * refreshes the visit and closes the dialog.
 */
package app.visit.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.JobReportRepository;
import app.database.table.JobStatus;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.VisitRepository;
import app.maint.list.CancelJobsAdapter;
import app.res.LayoutIds;
import app.ui.binding.RecyclerOnlyBinding;
import app.util.Logger;

import java.util.ArrayList;
import io.reactivex.disposables.Disposable;

public class CancelJobsFragment extends DialogFragment {

    public static final String CANCEL_JOBS_TAG = "r";
    private RecyclerView recyclerView;
    private Disposable subscription;
    private CancelJobsAdapter adapter;
    private Job visit;
    private Job2[] jobs;

    /**
     * Set by the caller before showing; onDismiss calls it after the dialog's own dismissal
     * handling.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(LayoutIds.fragment_cancel_job_list, container, false);
        RecyclerOnlyBinding binding = RecyclerOnlyBinding.bind(root_view);
        recyclerView = binding.recyclerView;

        if (jobs != null && getContext() != null) {
            adapter = new CancelJobsAdapter(getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }

        return root_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops selection callbacks from reaching cancelJobs once the view is gone.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (jobs != null && visit != null && adapter != null) {
            subscription = adapter.getSelections()
                    .subscribe(this::cancelJobs, Logger::errorWithStack);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, CANCEL_JOBS_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        if (bundle != null) {
            visit = VisitRepository.getInstance().findVisitById(bundle.getInt("VISIT_ID"));
            int[] jobIDs = bundle.getIntArray("selectedJobIDs");
            if (jobIDs != null) {
                ArrayList<Job2> array = new ArrayList<>();
                // Lookups are kept in order even when they yield null; cancelJobs skips null
                // entries.
                for (Integer jobID : jobIDs) {
                    array.add(VisitRepository.getInstance().findJobById(jobID));
                }
                jobs = array.toArray(new Job2[array.size()]);
            }
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private void cancelJobs(Integer rank) {
        // Marks every selected job and, when it equals a job in the visit's own list, that list
        // entry too, so both carry the same reason and status. Example: visit jobs A, B, C with B
        // selected: B is cancelled with the given rank while A and C are left as they were. Each
        // selected job is written once per visit job, always with the same values.
        for (Job2 job : visit.getJobs()) {
            for (Job2 selectedJob : jobs) {
                if (null != selectedJob) {
                    selectedJob.setCancelReasonId(rank);
                    selectedJob.setStatus(JobStatus.cancelled);
                    if (null != job && selectedJob.equals(job)) {
                        job.setCancelReasonId(rank);
                        job.setStatus(JobStatus.cancelled);
                    }
                }
            }
        }

        if (getContext() != null) {
            // Persistence is skipped when detached, but the in-memory jobs stay cancelled.
            JobReportRepository.cancelJobs(getContext(), jobs, rank);
        }
        // Status is recomputed only after all jobs are marked, then the visit is pushed to the
        // repository's change stream so listeners see the cancelled jobs.
        visit.updateStatus();
        VisitRepository.getInstance().getVisitsChanged().accept(visit);

        dismiss();
    }
}
