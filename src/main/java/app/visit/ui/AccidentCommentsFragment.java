/*
 * Shows a dialog where the user adds accident comments to one visit, looked up by the "VISIT_ID"
 * argument. onCreate resolves the visit from VisitRepository, and onCreateView then binds the
 * views and shows any existing comments. onViewCreated attaches the save and editor listeners only
 * when a visit was found, but always attaches cancel. Saving rejects empty input with a Snackbar;
 * otherwise it flags the accident, appends the text, stores the comments through VisitQueries and
 * publishes the visit before dismissing. A listener given to setDismissListener runs after the
 * dialog's own dismissal handling.
 */
package app.visit.ui;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import app.ui.binding.EditTextBinding;
import app.data.VisitQueries;
import app.lansatro.Job;
import app.lansatro.VisitRepository;
import app.res.ColorIds;
import app.res.LayoutIds;

/**
 * Show a popup for the user to enter accident comments.
 */
public class AccidentCommentsFragment extends DialogFragment
{
    /**
     * show() always adds the fragment under this tag and ignores the tag its caller passes.
     */
    public static final String TAG = "g";
    EditText commentInput;
    Button saveButton;
    Button cancelButton;
    TextView commentsView;
    /**
     * Set once in onCreate and null when there are no arguments or no visit matches the id, in
     * which case saving cannot be reached.
     */
    private Job visit;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Hides the keypad when the user finishes typing the comments.
     */
    private boolean onEditorAction(TextView view, int id, KeyEvent event)
    {
        // Only the Done action switches the keyboard to hidden; returning false leaves the event
        // unconsumed, so the default handling for the action still runs.
        if (id == EditorInfo.IME_ACTION_DONE)
        {
            // Hide the keypad
            if (getDialog() != null && getDialog().getWindow() != null)
            {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
        return false;
    }

    private void onSaveClick(View button)
    {
        saveComments();
    }

    private void onCancelClick(View button)
    {
        dismiss();
    }

    private void saveComments()
    {
        // Whitespace-only text is not empty and is saved; if getView() is null, empty text also
        // falls through to the save branch.
        if (commentInput.getText().toString().isEmpty() && getView() != null)
        {
            Snackbar.make(getView(), "Please enter accident comments.", Snackbar.LENGTH_LONG).show();
        }
        else
        {
            if (visit != null && getContext() != null)
            {
                // The accident flag is set and the new text appended to its comments first. Only
                // then are the full comments written and the change published.
                visit.markAccidentOnSite();
                visit.appendAccidentComment(commentInput.getText().toString());
                // The whole accumulated comment text is written, not just the new part, so the
                // stored value matches the in-memory visit after the append.
                VisitQueries.setAccidentComments(getContext(), visit, visit.getAccidentComments());
                // Subscribers to the repository's change stream receive the same visit object that
                // was just modified.
                VisitRepository.getInstance().getVisitsChanged().accept(visit);
            }
            // Dismissal happens even when the visit or context is null, in which case nothing is
            // stored.
            dismiss();
        }
    }

    /**
     * Must run after commentsView is bound in onCreateView; for a visit without the accident flag
     * the view keeps its layout text.
     */
    private void showComments()
    {
        if (visit != null)
        {
            // Comments are shown only for visits with the accident flag. Scrolling lets long comments fit in the
            // fixed view.
            if (visit.isAccidentOnSite())
            {
                commentsView.setMovementMethod(new ScrollingMovementMethod());
                commentsView.setText(visit.getAccidentComments());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.accidentCommentsDialog, container, false);
        // The generic binding names map to the input, save button, cancel button and
        // existing-comments view, in that order.
        EditTextBinding views = EditTextBinding.bind(view);
        commentInput = views.editText;
        saveButton = views.firstButton;
        cancelButton = views.secondButton;
        commentsView = views.firstText;

        if (getContext() != null)
        {
            // The tint is skipped when the fragment has no context, leaving the input's default
            // background.
            commentInput.getBackground().setColorFilter(ContextCompat.getColor(getContext(), ColorIds.commentInputTint),
                    PorterDuff.Mode.SRC_ATOP);
        }

        showComments();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus is requested on every resume, even when no visit was found and saving is not
        // wired.
        commentInput.requestFocus();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (visit != null)
        {
            commentInput.requestFocus();
            commentInput.setOnEditorActionListener((view1, id, event) -> onEditorAction(view1, id, event));
            saveButton.setOnClickListener((button) -> onSaveClick(button));
        }
        // Cancel is wired outside the visit check so the dialog can still be closed when the visit
        // lookup failed.
        cancelButton.setOnClickListener((button) -> onCancelClick(button));
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // commitAllowingStateLoss lets show() be called after the host has saved its state without
        // throwing, at the cost that the dialog can be dropped if that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
        // The caller's listener is notified after DialogFragment's own dismissal handling.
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
        Bundle args;
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog window is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        args = getArguments();
        if (args != null)
        {
            // getInt returns 0 when the key is absent, so the lookup then searches for id 0.
            int visitId = args.getInt("VISIT_ID");
            visit = VisitRepository.getInstance().findVisitById(visitId);
        }
    }
}
