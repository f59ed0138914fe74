/*
 * Shows a two-button dialog. Finalise runs two SQL statements on the writable database for the
 * cost summary id from the arguments, reloads the open summaries into the repository's load state,
 * and dismisses. Cancel only dismisses. show ignores the tag it is given and always adds the
 * dialog under ADJUST_TAG.
 */
package app.visit.ui;

import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.data.CostRepository;
import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.ui.binding.DialogActionsBinding;

/**
 * Finalises the cost summary COST_SUMMARY_ID: marked FINALISED and CHANGED it is uploaded with its
 * receipts on the next refresh and leaves the list of open summaries, so the cost items screen
 * returns to the costs list.
 */
public class AdjustDialogFragment extends DialogFragment {
    public static final String ADJUST_TAG = "b0";

    private Button finaliseButton;
    private Button closeButton;
    /**
     * 0 when the dialog has no arguments, and the statements are then bound to 0.
     */
    private int costSummaryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layout_dialog_actions, container, false);
        DialogActionsBinding binding = DialogActionsBinding.bind(view);
        binding.titleText.setText("Finalise costs");
        binding.messageText.setText("Finalise this cost summary? It is sent on the next refresh and can no longer be changed.");
        // As in the other two-button dialogs, cancelButton carries the action.
        finaliseButton = binding.cancelButton;
        closeButton = binding.confirmButton;
        finaliseButton.setText("Finalise");
        closeButton.setText("Cancel");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        finaliseButton.setOnClickListener(this::onFinaliseClicked);
        closeButton.setOnClickListener(v -> dismiss());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss does not throw after the activity has saved its state, and the
        // passed tag is ignored in favour of ADJUST_TAG.
        manager.beginTransaction()
                .add(this, ADJUST_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        // Read in onCreate, so the id is set before any button can be tapped.
        costSummaryId = args != null ? args.getInt("COST_SUMMARY_ID") : 0;
    }

    private void onFinaliseClicked(View view) {
        // Without a context nothing is written, but the dialog is still dismissed.
        if (getContext() != null) {
            SQLiteStatement statement = MaintDatabaseHelper.getInstance(getContext()).getWritableDatabase()
                    .compileStatement(DbTable.buildFinaliseCostSummarySql());
            // The summary id fills the single parameter, so COST_SUMMARY_ID 12 binds 12. The row
            // count from executeUpdateDelete is not used.
            statement.bindLong(1, costSummaryId);
            statement.executeUpdateDelete();
            // Closing releases the compiled statement. The second statement runs through execSQL
            // with the id passed as its bind argument.
            statement.close();
            // The summary's receipts are held back (TAKEN unset) until it is finalised.
            MaintDatabaseHelper.getInstance(getContext()).getWritableDatabase()
                    .execSQL(DbTable.buildResetCostSummaryPhotosSql(), new Object[]{costSummaryId});
            // The reload runs after both writes, so the list pushed to loadState already reflects
            // the finalised summary.
            VisitRepository.getInstance().loadState.accept(CostRepository.loadSummaries(getContext()));
        }
        dismiss();
    }
}
