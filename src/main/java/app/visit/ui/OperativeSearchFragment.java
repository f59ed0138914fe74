/*
 * Lets the user filter a list of selectable job listings for a visit by name and save the chosen
 * ones to it. onCreateView reads "VISIT_ID" and looks the visit up; onViewCreated, only when a
 * visit, activity and context all exist, builds a SelectableAdapter from the visit's category,
 * feeds a text filter pipeline into it and wires the submit button. Submitting saves the adapter's
 * selections through MasterJobs and closes the dialog. The Rx subscriptions live in one
 * CompositeDisposable that is disposed when the dialog is dismissed.
 */
package app.visit.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.MasterJobs;
import app.lansatro.Job;
import app.lansatro.JobListing;
import app.lansatro.VisitRepository;
import app.maint.list.SelectableAdapter;
import app.res.LayoutIds;
import app.ui.binding.EditRecyclerBinding;
import app.util.Logger;
import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class OperativeSearchFragment extends DialogFragment {
    public static final String OPERATIVE_SEARCH_TAG = "m";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private DialogInterface.OnDismissListener dismissListener;
    private RecyclerView recyclerView;
    /**
     * Stays 0 without arguments, and Bundle.getInt returns 0 for a missing key; onSubmitClicked
     * treats 0 as no visit and saves nothing.
     */
    private int visitId;
    private SelectableAdapter adapter;
    private EditText searchInput;
    private Button submitButton;
    private Job visit;

    /**
     * Keeps only editor actions whose id is 3.
     */
    private static boolean isThree(Integer value) {
        return value == 3;
    }

    // Hides the soft keyboard and returns the current query text.
    private String getSearchText(Integer value) {
        // Both the dialog and its window are checked for null; if either is missing the keyboard
        // is left alone but the text is still returned.
        if (null != getDialog() && null != getDialog().getWindow())
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Unlike the text-change path, this text is passed on without lowercasing or trimming.
        return searchInput.getText().toString();
    }

    private static String normalizeText(CharSequence value) {
        // Example: "  Smith " becomes "smith". toLowerCase() uses the default locale.
        return value.toString().toLowerCase().trim();
    }

    private void applyFilter(String filter) {
        adapter.filterByName(filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(LayoutIds.layout_edit_recycler, container, false);
        EditRecyclerBinding binding = EditRecyclerBinding.bind(root_view);
        recyclerView = binding.editListRecyclerView;
        searchInput = binding.editListEditText;
        submitButton = binding.editListButton;

        Bundle bundle = getArguments();
        if (bundle != null) {
            visitId = bundle.getInt("VISIT_ID");
            // Looked up here rather than in onCreate; either way it is set before onViewCreated
            // checks it.
            visit = VisitRepository.getInstance().findVisitById(visitId);
        }

        return root_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (visit != null && getActivity() != null && getContext() != null) {
            // Without a visit the adapter stays null and submit gets no listener, so
            // onSubmitClicked never runs with a null adapter.
            adapter = new SelectableAdapter(visit.getCategory(), getActivity().getBaseContext());
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));

            // Filter on every text change, and also when editor action 3 is fired.
            disposables.add(RxTextView.textChanges(searchInput)
                    .map(OperativeSearchFragment::normalizeText)
                    .mergeWith(RxTextView.editorActions(searchInput)
                            .filter(OperativeSearchFragment::isThree)
                            .map(this::getSearchText))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyFilter, Logger::errorWithStack));

            submitButton.setOnClickListener(this::onSubmitClicked);
        }
    }

    // Ignores the given tag and adds this dialog under its own tag.
    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, OPERATIVE_SEARCH_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list is redrawn when a hardware keyboard is put away; other configuration changes
        // leave it as is.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        // Disposing stops the filter pipeline; anything later added to the same composite is
        // disposed at once.
        disposables.dispose();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private void onSubmitClicked(View view) {
        // A zero-length array lets toArray size the result to the current selection.
        JobListing[] selectedItems = adapter.getSelectedItems().toArray(new JobListing[0]);
        if (visitId != 0)
            MasterJobs.saveJobs(selectedItems, visitId, getContext());
        dismiss();
    }
}
