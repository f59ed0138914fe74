/*
 * Lists the attributes of one job, looked up by the id in the fragment arguments, and rebinds when
 * an answer is published on EventBus.attributeChanges. onCreate resolves the job, and onCreateView
 * builds the adapter only when a job is set. onViewCreated subscribes only when there is an
 * adapter, so without a job the list stays empty and nothing is subscribed. A tap opens the answer
 * dialog for that attribute, and onAttributeChanged writes the published attribute back into the
 * job's array. The subscription lasts from onViewCreated to onDestroyView.
 */
package app.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lansatro.Job2;
import app.lansatro.JobAttribute;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.ui.binding.CheckBoxBinding;
import app.ui.binding.RecyclerOnlyBinding;
import app.util.Logger;
import app.visit.ui.JobAttributeDialogFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The questions (job attributes) of one job, from the job row of the visit detail. A row shows the
 * question, whether it is answered and the answer; a tap opens JobAttributeDialogFragment to answer
 * it. A saved answer replaces the job's attribute, so the job's required-answer check sees it.
 */
public class JobAttachmentListFragment extends Fragment {

    private Job2 job;
    private AttributeAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments job stays null, and the null checks in onCreateView and
            // onViewCreated keep the later steps from running.
            job = VisitRepository.getInstance().findJobById(args.getInt("jobIdKey"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_cancel_job_list, container, false);
        RecyclerView list = RecyclerOnlyBinding.bind(view).recyclerView;
        VisitRepository.getInstance().setFilter("Job Questions");
        if (job != null) {
            adapter = new AttributeAdapter();
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter != null) {
            disposables.add(EventBus.attributeChanges
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAttributeChanged, Logger::errorWithStack));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the subscription but keeps the composite usable, so a recreated view can
        // subscribe again.
        disposables.clear();
    }

    private void onAttributeChanged(JobAttribute changed) {
        // Entries are replaced in the array that getAttributes returns, matched with equals. An
        // event that matches no entry changes nothing but still rebinds the list.
        JobAttribute[] attributes = job.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i].equals(changed)) {
                attributes[i] = changed;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openQuestion(JobAttribute attribute) {
        // A detached fragment has no fragment manager, so no dialog is shown.
        if (getFragmentManager() == null) return;
        Bundle args = new Bundle();
        args.putParcelable("jobAttributeKey", attribute);
        JobAttributeDialogFragment dialog = new JobAttributeDialogFragment();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), JobAttributeDialogFragment.TAG);
    }

    class AttributeAdapter extends RecyclerView.Adapter {

        class AttributeViewHolder extends RecyclerView.ViewHolder {
            CheckBox answered;
            TextView question;
            TextView answer;

            AttributeViewHolder(View view) {
                super(view);
                CheckBoxBinding binding = CheckBoxBinding.bind(view);
                answered = binding.checkBox;
                question = binding.firstText;
                answer = binding.secondText;
                // The checkbox only mirrors hasValue. Users answer by tapping the row, not by
                // ticking it.
                answered.setClickable(false);
            }
        }

        @Override
        public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttributeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.attributeItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AttributeViewHolder holder = (AttributeViewHolder) viewHolder;
            JobAttribute attribute = job.getAttributes()[position];
            // Required questions get a trailing " *", so a required attribute named "Meter read"
            // shows as "Meter read *".
            holder.question.setText(attribute.required ? attribute.name + " *" : attribute.name);
            holder.answered.setChecked(attribute.hasValue());
            holder.answer.setText(attribute.hasValue() ? attribute.getDisplayValue() : "");
            holder.itemView.setOnClickListener(v -> openQuestion(attribute));
        }

        @Override
        public int getItemCount() {
            // Read from the job on every call, so the count follows the array the rows are bound
            // from.
            return job.getAttributes().length;
        }
    }
}
