/*
 * Looks up every child view of a settings screen by id and holds them in one object of final
 * fields. bind checks each lookup for null in a fixed order. The first missing view aborts the
 * whole call with a NullPointerException naming that view's resource, so a partly filled binding
 * is never built. Only when all twenty-six lookups succeed does it cast the root to
 * PercentRelativeLayout and pass everything to the private constructor, which only stores the
 * references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import util.ViewFinder;
import app.res.ViewIds;

/**
 * None of the public fields can be null, because the only constructor is private and bind calls it
 * only after every null check has passed.
 */
public final class SettingsScreenBinding {
    public final Button backButton;

    public final PercentRelativeLayout contentLayout;

    public final RelativeLayout headerLayout;

    public final LinearLayout toolbarLayout;

    public final ImageButton zoomInButton;

    public final ImageButton zoomOutButton;

    public final ImageButton flashButton;

    public final TextView titleText;

    public final Button resetButton;

    public final Button saveButton;

    public final RecyclerView optionsList;

    public final Button applyButton;

    public final TextView valueText;

    public final TextView labelText;

    public final Button closeButton;

    public final TextView minText;

    public final TextView maxText;

    public final TextView stepText;

    public final TextView unitText;

    public final TextView summaryText;

    /**
     * Holds the rootView given to bind after its cast. Unlike the child views, it is private.
     */
    private final PercentRelativeLayout rootLayout;

    /**
     * The six row layouts are the last six lookups in bind, taken in order row1 to row6.
     */
    public final LinearLayout row1Layout;

    public final LinearLayout row2Layout;

    public final LinearLayout row3Layout;

    public final LinearLayout row4Layout;

    public final LinearLayout row5Layout;

    public final LinearLayout row6Layout;

    /**
     * Argument order must match the call in bind one for one. Many arguments share a type, so a
     * swap among the TextViews, Buttons or LinearLayouts would compile and bind the wrong view.
     */
    private SettingsScreenBinding(PercentRelativeLayout rootView, Button backButton,
            PercentRelativeLayout contentLayout, RelativeLayout headerLayout, LinearLayout toolbarLayout,
            ImageButton zoomInButton, ImageButton zoomOutButton, ImageButton flashButton, TextView titleText,
            Button resetButton, Button saveButton, RecyclerView optionsList, Button applyButton, TextView valueText,
            TextView labelText, Button closeButton, TextView minText, TextView maxText, TextView stepText,
            TextView unitText, TextView summaryText, LinearLayout row1Layout, LinearLayout row2Layout,
            LinearLayout row3Layout, LinearLayout row4Layout, LinearLayout row5Layout, LinearLayout row6Layout) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.toolbarLayout = toolbarLayout;
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.flashButton = flashButton;
        this.titleText = titleText;
        this.resetButton = resetButton;
        this.saveButton = saveButton;
        this.optionsList = optionsList;
        this.applyButton = applyButton;
        this.valueText = valueText;
        this.labelText = labelText;
        this.closeButton = closeButton;
        this.minText = minText;
        this.maxText = maxText;
        this.stepText = stepText;
        this.unitText = unitText;
        this.summaryText = summaryText;
        this.row1Layout = row1Layout;
        this.row2Layout = row2Layout;
        this.row3Layout = row3Layout;
        this.row4Layout = row4Layout;
        this.row5Layout = row5Layout;
        this.row6Layout = row6Layout;
    }

    /**
     * Either returns a complete binding or throws; there is no null return.
     */
    public static SettingsScreenBinding bind(View rootView) {
        // Each lookup that fails leaves its id in "id" for the error message below.
        int id;
        // break missingId jumps past the return to the error code, so a null result never reaches
        // the constructor.
        missingId: {
            // Checks run top to bottom, so when several views are missing only the first one
            // reached is reported.
            id = ViewIds.back_button;
            Button backButton = ViewFinder.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = ViewIds.content_layout;
            PercentRelativeLayout contentLayout = ViewFinder.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.header_layout;
            RelativeLayout headerLayout = ViewFinder.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = ViewIds.toolbar_layout;
            LinearLayout toolbarLayout = ViewFinder.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = ViewIds.zoom_in_button;
            ImageButton zoomInButton = ViewFinder.findChildViewById(rootView, id);
            if (zoomInButton == null) {
                break missingId;
            }

            id = ViewIds.zoom_out_button;
            ImageButton zoomOutButton = ViewFinder.findChildViewById(rootView, id);
            if (zoomOutButton == null) {
                break missingId;
            }

            id = ViewIds.flash_button;
            ImageButton flashButton = ViewFinder.findChildViewById(rootView, id);
            if (flashButton == null) {
                break missingId;
            }

            id = ViewIds.title_text;
            TextView titleText = ViewFinder.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.reset_button;
            Button resetButton = ViewFinder.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            id = ViewIds.save_button;
            Button saveButton = ViewFinder.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // The RecyclerView is only located here; this class sets no adapter or layout manager
            // on it.
            id = ViewIds.options_list;
            RecyclerView optionsList = ViewFinder.findChildViewById(rootView, id);
            if (optionsList == null) {
                break missingId;
            }

            id = ViewIds.apply_button;
            Button applyButton = ViewFinder.findChildViewById(rootView, id);
            if (applyButton == null) {
                break missingId;
            }

            id = ViewIds.value_text;
            TextView valueText = ViewFinder.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ViewIds.label_text;
            TextView labelText = ViewFinder.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = ViewIds.close_button;
            Button closeButton = ViewFinder.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = ViewIds.min_text;
            TextView minText = ViewFinder.findChildViewById(rootView, id);
            if (minText == null) {
                break missingId;
            }

            id = ViewIds.max_text;
            TextView maxText = ViewFinder.findChildViewById(rootView, id);
            if (maxText == null) {
                break missingId;
            }

            id = ViewIds.step_text;
            TextView stepText = ViewFinder.findChildViewById(rootView, id);
            if (stepText == null) {
                break missingId;
            }

            id = ViewIds.unit_text;
            TextView unitText = ViewFinder.findChildViewById(rootView, id);
            if (unitText == null) {
                break missingId;
            }

            id = ViewIds.summary_text;
            TextView summaryText = ViewFinder.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            // The row lookups come last, so a missing row is reported only after all twenty
            // earlier views were found.
            id = ViewIds.row1_layout;
            LinearLayout row1Layout = ViewFinder.findChildViewById(rootView, id);
            if (row1Layout == null) {
                break missingId;
            }

            id = ViewIds.row2_layout;
            LinearLayout row2Layout = ViewFinder.findChildViewById(rootView, id);
            if (row2Layout == null) {
                break missingId;
            }

            id = ViewIds.row3_layout;
            LinearLayout row3Layout = ViewFinder.findChildViewById(rootView, id);
            if (row3Layout == null) {
                break missingId;
            }

            id = ViewIds.row4_layout;
            LinearLayout row4Layout = ViewFinder.findChildViewById(rootView, id);
            if (row4Layout == null) {
                break missingId;
            }

            id = ViewIds.row5_layout;
            LinearLayout row5Layout = ViewFinder.findChildViewById(rootView, id);
            if (row5Layout == null) {
                break missingId;
            }

            id = ViewIds.row6_layout;
            LinearLayout row6Layout = ViewFinder.findChildViewById(rootView, id);
            if (row6Layout == null) {
                break missingId;
            }

            // The cast requires the root itself to be a PercentRelativeLayout. Any other root type
            // throws ClassCastException here, even though every lookup has succeeded.
            return new SettingsScreenBinding((PercentRelativeLayout) rootView, backButton, contentLayout, headerLayout, toolbarLayout, zoomInButton, zoomOutButton, flashButton, titleText, resetButton, saveButton, optionsList, applyButton, valueText, labelText, closeButton, minText, maxText, stepText, unitText, summaryText, row1Layout, row2Layout, row3Layout, row4Layout, row5Layout, row6Layout);
        }
        // Reached only through a break, with id holding the failed view's id. getResourceName
        // turns it into the package:type/entry form and throws Resources.NotFoundException instead
        // if id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        // Example: if header_layout is missing, back_button and content_layout were found first.
        // The break then leaves id = ViewIds.header_layout, and the message ends with that id's
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
