/*
 * Dialog that collects a reason and comments for either a no-access visit (dialog type 1) or a
 * suspended job (dialog type 2), with the type read from "DIALOG_NAS_TYPE" in onCreate.
 * onCreateView loads both reason lists from PickLists, fills the spinner for the current type and
 * sets its labels. Confirm, or Done on the comment field, calls submit. submit requires a real
 * reason, writes the reason id, comments and photo and table codes into the argument bundle, and
 * opens a camera fragment with that bundle on the activity's back stack. The camera fragment class
 * depends on VisitsActivity.isRestrictedDevice.
 */
package app.visit.ui;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.ui.binding.SpinnerEditBinding;
import app.data.PickLists;
import app.lansatro.JobSummary;
import app.photo.CameraFragment;
import app.photo.CameraFragment2;
import app.photo.VisitDetailFragment;
import app.photo.WasteEntryFragment;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.database.table.DbTable;
import app.database.table.ItemStage;

import java.util.ArrayList;

/**
 * Displays the form for entering information needed for a job suspension or no access.
 */
public class SuspendNoAccessFragment extends DialogFragment
{
    /**
     * show() always uses this tag, whatever tag is passed in.
     */
    public static final String TAG = "k0";
    private JobSummary[] suspendOptions;
    private String[] suspendLabels;
    private Spinner reasonSpinner;
    private JobSummary[] noAccessOptions;
    private String[] noAccessLabels;
    private EditText commentInput;
    private Button confirmButton;
    private Button cancelButton;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * 1 for no access, 2 for suspend, and 0 when there are no arguments; type 0 leaves the spinner
     * empty and confirm unwired.
     */
    private int dialogType;
    /**
     * Kept from onCreate and reused as the camera fragment's arguments, so submit writes into this
     * same bundle.
     */
    private Bundle args;

    /**
     * Returns names in input order, for example two summaries give a two-element array; an empty
     * array gives an empty one.
     */
    public static String[] namesOf(JobSummary[] summaries)
    {
        ArrayList<String> names = new ArrayList<>();
        for (int k = 0; k < summaries.length; ++k)
        {
            names.add(summaries[k].name);
        }

        return names.toArray(new String[names.size()]);
    }

    /**
     * Submits the form and hides the keypad when the user finishes typing the comments.
     */
    private boolean onEditorAction(TextView view, int id, KeyEvent event)
    {
        // submit dismisses the dialog itself, and the keyboard is then set to hidden; returning
        // false leaves the action unconsumed.
        if (id == EditorInfo.IME_ACTION_DONE)
        {
            submit(dialogType);
            // Hide the keypad
            if (getDialog() != null && getDialog().getWindow() != null)
            {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
        return false;
    }

    private void onConfirmClick(View button)
    {
        submit(dialogType);
    }

    private void onCancelClick(View button)
    {
        dismiss();
    }

    private void submit(int dialogType)
    {
        Fragment cameraFragment;
        // The keyboard is set to hidden before validation, so it is hidden even when the reason
        // prompt appears.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Position 0 is the hint row and counts as no choice; missing arguments are rejected here
        // too, so the puts below never hit a null bundle.
        if (reasonSpinner.getSelectedItemPosition() == 0 || args == null)
        {
            if (getView() != null)
            {
                Snackbar.make(getView().getRootView(), StringIds.selectReasonPrompt, Snackbar.LENGTH_LONG).show();
            }
            return;
        }

        // Both camera fragments receive the same bundle; only the class differs.
        cameraFragment = VisitsActivity.isRestrictedDevice ? new CameraFragment2() : new CameraFragment();
        switch (dialogType)
        {
            case 1:
                if (noAccessOptions != null)
                {
                    // The spinner index is shifted by one to skip the hint, so selecting position
                    // 3 stores the id of noAccessOptions[2].
                    args.putInt("NO_ACCESS_ID", noAccessOptions[reasonSpinner.getSelectedItemPosition() - 1].id);
                }
                args.putString("NO_ACCESS_COMMENTS", commentInput.getText().toString());
                args.putInt("photo_type", ItemStage.noAccess.getCode());
                args.putInt("table_type", DbTable.visit.getCode());
                break;
            case 2:
                if (suspendOptions != null)
                {
                    args.putInt("SUSPEND_ID", suspendOptions[reasonSpinner.getSelectedItemPosition() - 1].id);
                }
                args.putString("SUSPEND_COMMENTS", commentInput.getText().toString());
                args.putInt("photo_type", ItemStage.suspend.getCode());
                // Only the suspend path sets this flag, and it tags photos to the job table, while
                // no access tags them to the visit table.
                args.putInt("isSuspend", 1);
                args.putInt("table_type", DbTable.job.getCode());
        }
        // The args bundle read in onCreate is written in place and handed on, so these keys also remain
        // in this dialog's bundle.
        cameraFragment.setArguments(args);
        // Without an activity nothing is opened, but the dialog is still dismissed.
        if (getActivity() != null)
        {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragmentContainer, cameraFragment);
            // Adding to the back stack lets Back return from the camera fragment to the previous
            // screen.
            transaction.addToBackStack(VisitDetailFragment.BACK_STACK_TAG);
            transaction.commit();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.suspendNoAccessDialog, container, false);
        SpinnerEditBinding views = SpinnerEditBinding.bind(view);
        TextView reasonLabel = views.secondText;
        TextView inputLabel = views.firstText;
        reasonSpinner = views.spinner;
        commentInput = views.editText;
        confirmButton = views.firstButton;
        cancelButton = views.secondButton;
        if (getContext() != null)
        {
            commentInput.getBackground().setColorFilter(ContextCompat.getColor(getContext(), ColorIds.commentInputTint),
                    PorterDuff.Mode.SRC_ATOP);
        }
        ArrayAdapter<String> adapter;
        // Both lists are loaded whatever the dialog type, and their lengths are read directly, so
        // each call must return a non-null array.
        noAccessOptions = PickLists.getItemsForHeader(getContext(), 354);
        suspendOptions = PickLists.getItemsForHeader(getContext(), 363);
        // Labels stay null for an empty list; the spinner setup below substitutes an empty array.
        if (noAccessOptions.length > 0)
        {
            noAccessLabels = namesOf(noAccessOptions);
        }
        if (suspendOptions.length > 0)
        {
            suspendLabels = namesOf(suspendOptions);
        }

        switch (dialogType)
        {
            default:
                break;

            case 1:
                // No Access is selected
                adapter = new ArrayAdapter<>(getContext(),
                        LayoutIds.spinnerItem, WasteEntryFragment.withSelectHint(noAccessLabels == null ? new String[]{} : noAccessLabels));
                reasonSpinner.setAdapter(adapter);
                reasonSpinner.setSelection(0);
                reasonLabel.setText(StringIds.noAccessReasonLabel);
                inputLabel.setText(StringIds.noAccessCommentsLabel);
                break;

            case 2:
                // Suspend is selected
                adapter = new ArrayAdapter<>(getContext(),
                        LayoutIds.spinnerItem, WasteEntryFragment.withSelectHint(suspendLabels == null ? new String[]{} : suspendLabels));
                reasonSpinner.setAdapter(adapter);
                reasonSpinner.setSelection(0);
                reasonLabel.setText(StringIds.suspendReasonLabel);
                inputLabel.setText(StringIds.suspendCommentsLabel);
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // For type 0 neither submit path is wired, leaving cancel as the only working control.
        if (dialogType != 0)
        {
            commentInput.setOnEditorActionListener((view1, id, event) -> onEditorAction(view1, id, event));
            confirmButton.setOnClickListener((button) -> onConfirmClick(button));
        }

        cancelButton.setOnClickListener((button) -> onCancelClick(button));
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
        if (dismissListener != null)
        {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener)
    {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        args = getArguments();
        // getInt returns 0 when the key is missing, which matches the no-type case.
        dialogType = args == null ? 0 : args.getInt("DIALOG_NAS_TYPE");
    }
}
