/*
 * Collects a visit's sign-off (summary, manager name, notes, smiley rating and a drawn signature)
 * and then marks the visit completed. The "no one to sign" toggle hides the sign-off rows and
 * skips validation. onCreateView binds the views and looks up the visit. onPause copies the three
 * text fields into the visit and onResume copies them back, resets the toggle and rows, and sets
 * the click listeners. Speech input for the summary and notes fields uses request codes 1003 and
 * 1004, which onActivityResult appends to the matching field. completeVisit saves everything,
 * counts the completion, empties the back stack and returns to the visits list.
 */
package app.photo;

import app.media.ImageStore;
import app.media.LocationTasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.LockerStore;
import app.data.VisitQueries;

import app.disposables.CompositeDisposable;

import app.database.table.DbTable;
import app.database.table.ItemStage;
import app.database.table.VisitStatus;

import app.lansatro.Job;
import app.lansatro.VisitRepository;

import app.res.AnimIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;

import app.ui.binding.FeedbackFormBinding;

import app.util.SpeechIntents;
import app.util.TextUtils2;

import app.visit.ui.RateAppFragment;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import com.hsalf.smilerating.SmileRating;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class CompleteVisitFragment extends Fragment {

    /**
     * Cleared in onDestroyView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private View snackbarAnchor;
    private View snackbarSwipe;
    private EditText summaryInput;
    private ToggleButton completeToggle;
    private EditText nameInput;
    private EditText notesInput;
    private Button completeButton;
    /**
     * Looked up by the "VISIT_ID" argument in onCreateView and stays null without arguments. Most
     * handlers then return without acting.
     */
    private Job visit;
    private ImageButton summaryMicButton;
    private ImageButton notesMicButton;
    private ImageView signatureIcon;
    private ImageButton clearSignatureButton;
    private SignaturePad signaturePad;
    private View detailsPanel;
    private View signatureContainer;
    private View ratingPanel;
    private View nameRow;
    private View commentsRow;
    private View micRow;
    private View signatureRow;
    private SmileRating smileRating;

    /**
     * The visit is marked completed in either mode. noOneToSign follows the toggle, and the signature
     * image is stored only when sign-off was not skipped.
     */
    private void completeVisit() {
        if (visit == null || getContext() == null)
            return;

        // The status and the toggle flag are set on the visit before saveItem and updateSignOff,
        // so both of those calls see them.
        visit.setStatus(VisitStatus.completed);
        visit.setNoOneToSign(completeToggle.isChecked());
        signatureContainer.setVisibility(View.VISIBLE);

        if (!completeToggle.isChecked()) {
            ImageStore.savePhoto(visit.getVisitId(), DbTable.visit,
                    ItemStage.signature, signaturePad.getSignatureBitmap(), getContext());
        }

        LocationTasks.saveItem(getContext(), visit);
        // An unrated visit sends an empty rating label.
        VisitQueries.updateSignOff(getContext(), visit, nameInput.getText().toString(),
                notesInput.getText().toString(),
                visit.isUnrated()? "" : visit.getRatingLabel(),
                summaryInput.getText().toString(), completeToggle.isChecked()
        );
        // Passes the updated visit to the repository as a one-element array.
        VisitRepository.getInstance().sortVisits(new Job[]{visit});
        updateVisitCounter();

        // Pops every back stack entry, including the first, so the user lands on the base screen
        // rather than on the visit detail.
        FragmentManager manager = getParentFragmentManager();
        if (manager != null) {
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        VisitRepository.getInstance().setFilter("Visits");
        if (getActivity() instanceof VisitsActivity) {
            ((VisitsActivity) getActivity()).getNavigationView().getMenu().getItem(0).setChecked(true);
        }
    }

    /**
     * Maps the selected smiley to a level from 1 to 4. TERRIBLE and BAD both give 1, OKAY gives 2,
     * GOOD gives 3 and GREAT gives 4. No selection, or a missing rating view, gives -1.
     */
    private int selectedSmileRating() {
        if (smileRating == null) return -1;
        int level;
        switch (smileRating.getSelectedSmile()) {
            case SmileRating.TERRIBLE:
            case SmileRating.BAD:
                level = 1;
                break;
            case SmileRating.OKAY:
                level = 2;
                break;
            case SmileRating.GOOD:
                level = 3;
                break;
            case SmileRating.GREAT:
                level = 4;
                break;
            default:
                level = -1;
                break;
        }
        return level;
    }

    private void onClearSignatureClicked(View viewClicked) {
        // Only the pad is cleared; the visit is left unchanged.
        signaturePad.clear();
    }

    /**
     * Checking hides the keyboard if one of the text fields has focus. It hides and clears the
     * sign-off rows, the rating and the signature. The visit's rating is cleared and published. The
     * summary text is kept.
     */
    private void onCompleteToggled(View viewClicked) {
        ToggleButton toggle = (ToggleButton) viewClicked;
        if (toggle.isChecked()) {
            // Both hide calls are tried because either text field may hold the focus; then the
            // activity's pan mode is set.
            if (nameInput.isFocused() || notesInput.isFocused()) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(
                            notesInput.getWindowToken(), 0);
                }
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(
                            nameInput.getWindowToken(), 0);
                }
                if (getActivity() != null) {
                    VisitDetailFragment.setAdjustPanMode(getActivity());
                }
            }
            nameRow.setVisibility(View.GONE);
            commentsRow.setVisibility(View.GONE);
            micRow.setVisibility(View.GONE);
            signatureRow.setVisibility(View.GONE);
            ratingPanel.setVisibility(View.GONE);

            notesInput.setText("");
            nameInput.setText("");
            // -1 deselects every smiley, matching the cleared rating on the visit.
            smileRating.setSelectedSmile(-1);

            if (visit != null) {
                visit.clearRating();
                // The changed visit is pushed to the visitsChanged relay in the repository.
                VisitRepository.getInstance().getVisitsChanged().accept(visit);
            }
            if (!signaturePad.isEmpty()) {
                signaturePad.clear();
            }
        } else {
            // Unchecking shows the rows again, but the text, rating and signature cleared on
            // checking are not restored.
            nameRow.setVisibility(View.VISIBLE);
            commentsRow.setVisibility(View.VISIBLE);
            micRow.setVisibility(View.VISIBLE);
            signatureRow.setVisibility(View.VISIBLE);

            ratingPanel.setVisibility(View.VISIBLE);
            smileRating.setIndicator(false);
        }
    }

    private void onCompleteClicked(View viewClicked) {
        if (getActivity() == null)
            return;
        // Validation runs only when sign-off is not skipped: first a non-blank name after
        // trimming, then a non-empty signature. Without a snackbar anchor, a failed check returns
        // silently.
        if (!completeToggle.isChecked()) {
            if (nameInput.getText().toString().trim().isEmpty()) {
                //Invalid name
                if (snackbarAnchor != null) {
                    Snackbar.make(snackbarAnchor,
                            StringIds.name_required, Snackbar.LENGTH_LONG).show();
                }
                return;
            }
            else if (signaturePad.isEmpty()) {
                //Signature is required
                if (snackbarAnchor != null) {
                    Snackbar.make(snackbarAnchor,
                            StringIds.signature_required, Snackbar.LENGTH_LONG).show();
                }
                return;
            }
        }
        completeVisit();
    }

    private void onSummaryMicClicked(View viewClicked) {
        // 1003 routes the spoken text to the summary field in onActivityResult.
        startSpeechRecognition(1003);
    }

    private void onNotesMicClicked(View viewClicked) {
        // 1004 routes the spoken text to the notes field.
        startSpeechRecognition(1004);
    }

    /**
     * Only an unrated visit accepts a rating. Once set, it stays fixed until the toggle clears
     * the rating.
     */
    private void onSmileySelected(int smiley, boolean reselected) {
        if (visit == null || !visit.isUnrated())
            return;

        // Stores the level from selectedSmileRating rather than the raw smiley id passed in.
        visit.setRating(selectedSmileRating());
        smileRating.setIndicator(true);

        VisitRepository.getInstance().getVisitsChanged().accept(visit);
    }

    private void startSpeechRecognition(int recogId) {
        Intent intent = SpeechIntents.createIntent(
                getString(StringIds.speech_prompt));
        try {
            // The request code comes back to onActivityResult. A device with no speech recognizer
            // throws here, and the user gets a snackbar instead.
            startActivityForResult(intent, recogId);
        } catch (ActivityNotFoundException e) {
            if (snackbarAnchor != null) {
                Snackbar.make(snackbarAnchor, getString(StringIds.speech_not_supported),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds one to the stored completion count on every completed visit. The rating prompt appears
     * only when the count reaches exactly 10 and "PLAY_STORE_SHOWN" is below 1. For example, a
     * stored 9 becomes 10 and shows the prompt, while 10 becomes 11 and does not. This method
     * never writes "PLAY_STORE_SHOWN".
     */
    private void updateVisitCounter() {
        if (getContext() == null) return;
        int cnt = LockerStore.getInstance().getInt("VISITS_COMPLETED", getContext());
        int shown = LockerStore.getInstance().getInt("PLAY_STORE_SHOWN", getContext());
        ++cnt;

        LockerStore.getInstance().setInt("VISITS_COMPLETED", cnt, getContext());

        if (cnt == 10 && shown < 1) {
            RateAppFragment rateAppFragment = new RateAppFragment();
            rateAppFragment.show(getParentFragmentManager(), RateAppFragment.RATE_APP_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(LayoutIds.complete_visit, container, false);
        // Several binding field names differ from the roles they are given here; the assignments
        // below are what decide each view's use.
        FeedbackFormBinding formBinding = FeedbackFormBinding.bind(rootView);
        completeButton = formBinding.submitButton;
        detailsPanel = formBinding.detailsPanel;
        clearSignatureButton = formBinding.sendButton;
        // The binding's actionsPanel is the layout root; hiding it hid the whole form, so the header panel is used.
        signatureContainer = formBinding.headerPanel;
        ratingPanel = formBinding.footerPanel;
        nameRow = formBinding.optionsRow;
        commentsRow = formBinding.sidePanel;
        micRow = formBinding.buttonRow;
        signatureRow = formBinding.noteBox;
        nameInput = formBinding.commentInput;
        notesInput = formBinding.emailInput;
        summaryInput = formBinding.nameInput;
        completeToggle = formBinding.enableToggle;
        signatureIcon = formBinding.previewImage;
        summaryMicButton = formBinding.closeButton;
        notesMicButton = formBinding.clearButton;
        smileRating = formBinding.smileRating;
        signaturePad = formBinding.signaturePad;

        if (getActivity() instanceof VisitsActivity) {
            snackbarAnchor = ((VisitsActivity)getActivity()).getSnackbarAnchor();
        }

        Bundle extras = getArguments();
        if (extras != null) {
            visit = VisitRepository.getInstance().findVisitById(extras.getInt("VISIT_ID"));
        }

        VisitRepository.getInstance().setFilter("Complete Visit");

        // Kept hidden until completeVisit shows it.
        signatureContainer.setVisibility(View.GONE);

        if (getContext() != null) {
            signaturePad.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.signature_background));
        }
        // The clear-signature listener is set once here; the other listeners are set in onResume.
        clearSignatureButton.setOnClickListener((View v) -> onClearSignatureClicked(v));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * Saves unsubmitted text into the visit so that onResume can put it back after a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (visit != null) {
            visit.setComment(summaryInput.getText().toString());
            visit.setManagerName(nameInput.getText().toString());
            visit.setManagerNotes(notesInput.getText().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof VisitsActivity) {
            ((VisitsActivity) getActivity()).onTitleChanged("Complete Visit");
        }
        if (getContext() == null)
            return;

        detailsPanel.setVisibility(View.VISIBLE);
        completeToggle.setVisibility(View.VISIBLE);
        nameRow.setVisibility(View.VISIBLE);
        commentsRow.setVisibility(View.VISIBLE);
        micRow.setVisibility(View.VISIBLE);
        signatureRow.setVisibility(View.VISIBLE);
        ratingPanel.setVisibility(View.VISIBLE);
        // Every resume starts in the sign-off mode, with the toggle unchecked and all rows
        // visible, whatever the toggle showed before the pause.
        completeToggle.setChecked(false);

        if (visit != null) {
            summaryInput.setText(visit.getComment());
            nameInput.setText(visit.getManagerName());
            notesInput.setText(visit.getManagerNotes());
        }

        // Caps each text field at 250 characters; setFilters replaces any filters set earlier.
        summaryInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(250)});
        notesInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(250)});
        nameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(250)});

        summaryInput.getBackground().setColorFilter(ContextCompat.getColor(getContext(),
                     ColorIds.input_tint), PorterDuff.Mode.SRC_ATOP);
        nameInput.getBackground().setColorFilter(ContextCompat.getColor(getContext(),
                 ColorIds.input_tint), PorterDuff.Mode.SRC_ATOP);
        notesInput.getBackground().setColorFilter(ContextCompat.getColor(getContext(),
                  ColorIds.input_tint), PorterDuff.Mode.SRC_ATOP);

        smileRating.setNameForSmile(SmileRating.GREAT, StringIds.rating_great);
        smileRating.setNameForSmile(SmileRating.BAD, StringIds.rating_bad);
        smileRating.setNameForSmile(SmileRating.TERRIBLE, StringIds.rating_terrible);

        // A visit that already has a rating shows it with the indicator on.
        if (visit != null && !visit.isUnrated()) {
            smileRating.setIndicator(true);
            smileRating.setSelectedSmile(visit.getRating());
        }

        // Set on every resume; each call replaces the previous listener, so handlers are not
        // stacked.
        completeToggle.setOnClickListener((View v) -> onCompleteToggled(v));
        completeButton.setOnClickListener((View v) -> onCompleteClicked(v));
        summaryMicButton.setOnClickListener((View v) -> onSummaryMicClicked(v));
        notesMicButton.setOnClickListener((View v) -> onNotesMicClicked(v));
        smileRating.setOnSmileySelectionListener(this::onSmileySelected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recognition changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        // 1003: speech for the summary field, 1004: speech for the notes field
        switch (requestCode) {
            case 1003: {
                String speech = SpeechIntents.getSpokenText(data);
                if (speech != null && visit != null) {
                    // Joins the spoken words to the text already in the field and writes the
                    // result to both the visit and the field, so the next onPause saves the same
                    // text.
                    speech = TextUtils2.appendWord(new StringBuilder(summaryInput
                            .getText()), speech);
                    visit.setComment(speech);
                    summaryInput.setText(speech);
                }
                break;
            }
            case 1004: {
                String speech = SpeechIntents.getSpokenText(data);
                if (speech != null && visit != null) {
                    speech = TextUtils2.appendWord(new StringBuilder(notesInput
                            .getText()), speech);
                    visit.setManagerNotes(speech);
                    notesInput.setText(speech);
                }
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the activity's items and shows only the form menu.
        menu.clear();
        inflater.inflate(AnimIds.form_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
