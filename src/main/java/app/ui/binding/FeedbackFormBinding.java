/*
 * Binds a feedback form layout to twenty-four typed references: the root itself, cast to
 * RelativeLayout, plus twenty-three descendants found through ViewFinder. The descendants include
 * text inputs, buttons, a toggle, an image, a signature pad and a smile rating. bind performs the
 * cast first, then runs the lookups in a fixed nested order, and only when every one returns
 * non-null does it call the private constructor. The first null result ends the chain, and a
 * NullPointerException names the resource of that ID. The views found before it are discarded.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hsalf.smilerating.SmileRating;
import com.github.gcacace.signaturepad.views.SignaturePad;

import app.res.ViewIds;
import util.ViewFinder;

/**
 * Instances exist only through bind, because the constructor is private and only stores its
 * arguments. Holding a FeedbackFormBinding therefore means all twenty-three lookups succeeded.
 */
public final class FeedbackFormBinding {
    /**
     * Same object as actionsPanel, because bind passes the cast root for both parameters.
     */
    private final RelativeLayout rootView;
    /**
     * The root layout itself rather than a looked-up child; it is the only public field that never
     * goes through ViewFinder.
     */
    public final RelativeLayout actionsPanel;
    public final LinearLayout buttonRow;
    public final RelativeLayout headerPanel;
    public final LinearLayout mainPanel;
    public final LinearLayout sidePanel;
    public final RelativeLayout detailsPanel;
    public final RelativeLayout footerPanel;
    public final LinearLayout optionsRow;
    public final RelativeLayout noteBox;
    public final TextView counterText;
    public final ImageButton clearButton;
    public final ImageButton closeButton;
    public final ToggleButton enableToggle;
    public final ImageButton sendButton;
    public final Button submitButton;
    public final LinearLayout contentPanel;
    public final EditText commentInput;
    public final EditText emailInput;
    public final EditText nameInput;
    public final ImageView previewImage;
    /**
     * Views from the imported signature and smile-rating libraries; bind locates them by ID like
     * the platform widgets, and both must be present for it to succeed.
     */
    public final SignaturePad signaturePad;
    public final SmileRating smileRating;
    public final TextView formTitleText;
    public final TextView formSubtitleText;

    /**
     * The argument order in bind must match this parameter list exactly. Many neighbours share a
     * type, such as the three ImageButtons or the three consecutive EditTexts. A swapped pair
     * still compiles and silently binds one view to the other's field.
     */
    private FeedbackFormBinding(RelativeLayout rootView, RelativeLayout actionsPanel, LinearLayout buttonRow, RelativeLayout headerPanel, LinearLayout mainPanel, LinearLayout sidePanel, RelativeLayout detailsPanel, RelativeLayout footerPanel, LinearLayout optionsRow, RelativeLayout noteBox, TextView counterText, ImageButton clearButton, ImageButton closeButton, ToggleButton enableToggle, ImageButton sendButton, Button submitButton, LinearLayout contentPanel, EditText commentInput, EditText emailInput, EditText nameInput, ImageView previewImage, SignaturePad signaturePad, SmileRating smileRating, TextView formTitleText, TextView formSubtitleText) {
        this.rootView = rootView;
        this.actionsPanel = actionsPanel;
        this.buttonRow = buttonRow;
        this.headerPanel = headerPanel;
        this.mainPanel = mainPanel;
        this.sidePanel = sidePanel;
        this.detailsPanel = detailsPanel;
        this.footerPanel = footerPanel;
        this.optionsRow = optionsRow;
        this.noteBox = noteBox;
        this.counterText = counterText;
        this.clearButton = clearButton;
        this.closeButton = closeButton;
        this.enableToggle = enableToggle;
        this.sendButton = sendButton;
        this.submitButton = submitButton;
        this.contentPanel = contentPanel;
        this.commentInput = commentInput;
        this.emailInput = emailInput;
        this.nameInput = nameInput;
        this.previewImage = previewImage;
        this.signaturePad = signaturePad;
        this.smileRating = smileRating;
        this.formTitleText = formTitleText;
        this.formSubtitleText = formSubtitleText;
    }

    /**
     * id is overwritten right before each of the twenty-three lookups, so when a check fails it
     * names that view. The checks stop at the first miss, so only one missing view is reported
     * even when several are absent from the layout.
     */
    public static FeedbackFormBinding bind(View view) {
        // The cast runs before any lookup. A root that is not a RelativeLayout throws
        // ClassCastException at once, before any missing child could be reported.
        RelativeLayout actionsPanel = (RelativeLayout) view;
        int id = ViewIds.buttonRow;
        // Each result's type is fixed by its local variable. A view under the right ID but of an
        // unrelated class fails the assignment with ClassCastException rather than reaching the
        // null check.
        LinearLayout buttonRow = ViewFinder.findChildViewById(view, id);
        if (buttonRow != null) {
            id = ViewIds.headerPanel;
            RelativeLayout headerPanel = ViewFinder.findChildViewById(view, id);
            if (headerPanel != null) {
                id = ViewIds.mainPanel;
                LinearLayout mainPanel = ViewFinder.findChildViewById(view, id);
                if (mainPanel != null) {
                    id = ViewIds.sidePanel;
                    LinearLayout sidePanel = ViewFinder.findChildViewById(view, id);
                    if (sidePanel != null) {
                        id = ViewIds.detailsPanel;
                        RelativeLayout detailsPanel = ViewFinder.findChildViewById(view, id);
                        if (detailsPanel != null) {
                            id = ViewIds.footerPanel;
                            RelativeLayout footerPanel = ViewFinder.findChildViewById(view, id);
                            if (footerPanel != null) {
                                id = ViewIds.optionsRow;
                                LinearLayout optionsRow = ViewFinder.findChildViewById(view, id);
                                if (optionsRow != null) {
                                    id = ViewIds.noteBox;
                                    RelativeLayout noteBox = ViewFinder.findChildViewById(view, id);
                                    if (noteBox != null) {
                                        id = ViewIds.counterText;
                                        // counterText is checked before the five buttons. A layout
                                        // lacking both counterText and clearButton reports
                                        // counterText, and clearButton is never looked up.
                                        TextView counterText = ViewFinder.findChildViewById(view, id);
                                        if (counterText != null) {
                                            id = ViewIds.clearButton;
                                            ImageButton clearButton = ViewFinder.findChildViewById(view, id);
                                            if (clearButton != null) {
                                                id = ViewIds.closeButton;
                                                ImageButton closeButton = ViewFinder.findChildViewById(view, id);
                                                if (closeButton != null) {
                                                    id = ViewIds.enableToggle;
                                                    // enableToggle must be a ToggleButton or a subclass;
                                                    // a plain Button under that ID does not satisfy the
                                                    // assignment.
                                                    ToggleButton enableToggle = ViewFinder.findChildViewById(view, id);
                                                    if (enableToggle != null) {
                                                        id = ViewIds.sendButton;
                                                        ImageButton sendButton = ViewFinder.findChildViewById(view, id);
                                                        if (sendButton != null) {
                                                            id = ViewIds.submitButton;
                                                            Button submitButton = ViewFinder.findChildViewById(view, id);
                                                            if (submitButton != null) {
                                                                id = ViewIds.contentPanel;
                                                                LinearLayout contentPanel = ViewFinder.findChildViewById(view, id);
                                                                if (contentPanel != null) {
                                                                    id = ViewIds.commentInput;
                                                                    // The three EditText lookups run as comment, email,
                                                                    // then name. If both email and name inputs are
                                                                    // missing, the exception reports only
                                                                    // ViewIds.emailInput.
                                                                    EditText commentInput = ViewFinder.findChildViewById(view, id);
                                                                    if (commentInput != null) {
                                                                        id = ViewIds.emailInput;
                                                                        EditText emailInput = ViewFinder.findChildViewById(view, id);
                                                                        if (emailInput != null) {
                                                                            id = ViewIds.nameInput;
                                                                            EditText nameInput = ViewFinder.findChildViewById(view, id);
                                                                            if (nameInput != null) {
                                                                                id = ViewIds.previewImage;
                                                                                ImageView previewImage = ViewFinder.findChildViewById(view, id);
                                                                                if (previewImage != null) {
                                                                                    id = ViewIds.signaturePad;
                                                                                    // The two library views are among the last checked.
                                                                                    // A layout missing signaturePad has already passed
                                                                                    // twenty lookups, and those results are dropped when
                                                                                    // the throw is reached.
                                                                                    SignaturePad signaturePad = ViewFinder.findChildViewById(view, id);
                                                                                    if (signaturePad != null) {
                                                                                        id = ViewIds.smileRating;
                                                                                        SmileRating smileRating = ViewFinder.findChildViewById(view, id);
                                                                                        if (smileRating != null) {
                                                                                            id = ViewIds.formTitleText;
                                                                                            TextView formTitleText = ViewFinder.findChildViewById(view, id);
                                                                                            if (formTitleText != null) {
                                                                                                id = ViewIds.formSubtitleText;
                                                                                                TextView formSubtitleText = ViewFinder.findChildViewById(view, id);
                                                                                                if (formSubtitleText != null) {
                                                                                                    // Reached only when all twenty-three lookups
                                                                                                    // returned non-null. actionsPanel fills both the
                                                                                                    // rootView and actionsPanel parameters.
                                                                                                    return new FeedbackFormBinding(actionsPanel, actionsPanel, buttonRow, headerPanel, mainPanel, sidePanel, detailsPanel, footerPanel, optionsRow, noteBox, counterText, clearButton, closeButton, enableToggle, sendButton, submitButton, contentPanel, commentInput, emailInput, nameInput, previewImage, signaturePad, smileRating, formTitleText, formSubtitleText);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached by falling out of any failed check. The message appends the resource name of id,
        // for example the entry for ViewIds.counterText when that text view is the first one
        // missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
