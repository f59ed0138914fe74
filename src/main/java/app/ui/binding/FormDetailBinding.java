/*
 * Binds a form layout, rooted in a RelativeLayout, to eighteen typed descendants. These include
 * rows, labels, text inputs, spinners, buttons, summary text views and a RecyclerView for line
 * items. bind looks them up through ViewFinder in a fixed nested order and casts the root only
 * after every lookup succeeds. It then passes everything to the private constructor. A null result
 * at any step ends the chain with a NullPointerException naming the resource of the ID that
 * failed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import util.ViewFinder;

/**
 * Instances exist only through bind, because the constructor is private. Every public field of a
 * returned binding therefore refers to a view that was found.
 */
public final class FormDetailBinding {
    /**
     * The root cast from the view given to bind; the constructor receives it but no public field
     * exposes it.
     */
    private final RelativeLayout rootView;
    public final LinearLayout addressRow;
    public final Spinner countrySpinner;
    public final EditText amountInput;
    public final Button addButton;
    public final Button saveButton;
    public final LinearLayout phoneRow;
    public final TextView addressLabel;
    public final LinearLayout quantityRow;
    public final EditText quantityInput;
    public final ImageButton removeButton;
    public final TextView quantityLabel;
    public final RecyclerView lineItemList;
    public final TextView subtotalText;
    public final TextView taxText;
    public final LinearLayout summaryRow;
    public final TextView totalText;
    public final Spinner typeSpinner;
    public final Spinner unitSpinner;

    /**
     * Parameters follow the lookup order in bind rather than grouping by type. The three Spinners,
     * two EditTexts and five TextViews are scattered through the list, so a misordered argument
     * compiles and binds the wrong view.
     */
    private FormDetailBinding(RelativeLayout rootView, LinearLayout addressRow, Spinner countrySpinner, EditText amountInput, Button addButton, Button saveButton, LinearLayout phoneRow, TextView addressLabel, LinearLayout quantityRow, EditText quantityInput, ImageButton removeButton, TextView quantityLabel, RecyclerView lineItemList, TextView subtotalText, TextView taxText, LinearLayout summaryRow, TextView totalText, Spinner typeSpinner, Spinner unitSpinner) {
        this.rootView = rootView;
        this.addressRow = addressRow;
        this.countrySpinner = countrySpinner;
        this.amountInput = amountInput;
        this.addButton = addButton;
        this.saveButton = saveButton;
        this.phoneRow = phoneRow;
        this.addressLabel = addressLabel;
        this.quantityRow = quantityRow;
        this.quantityInput = quantityInput;
        this.removeButton = removeButton;
        this.quantityLabel = quantityLabel;
        this.lineItemList = lineItemList;
        this.subtotalText = subtotalText;
        this.taxText = taxText;
        this.summaryRow = summaryRow;
        this.totalText = totalText;
        this.typeSpinner = typeSpinner;
        this.unitSpinner = unitSpinner;
    }

    /**
     * id is reassigned before each of the eighteen lookups, so at the throw it still holds the ID
     * whose check failed. Later IDs are never searched.
     */
    public static FormDetailBinding bind(View view) {
        int id = ViewIds.addressRow;
        LinearLayout addressRow = ViewFinder.findChildViewById(view, id);
        if (addressRow != null) {
            id = ViewIds.countrySpinner;
            // countrySpinner is checked second, while typeSpinner and unitSpinner come last. A
            // layout missing all three spinners therefore reports countrySpinner.
            Spinner countrySpinner = ViewFinder.findChildViewById(view, id);
            if (countrySpinner != null) {
                id = ViewIds.amountInput;
                EditText amountInput = ViewFinder.findChildViewById(view, id);
                if (amountInput != null) {
                    id = ViewIds.addButton;
                    Button addButton = ViewFinder.findChildViewById(view, id);
                    if (addButton != null) {
                        id = ViewIds.saveButton;
                        Button saveButton = ViewFinder.findChildViewById(view, id);
                        if (saveButton != null) {
                            id = ViewIds.phoneRow;
                            LinearLayout phoneRow = ViewFinder.findChildViewById(view, id);
                            if (phoneRow != null) {
                                id = ViewIds.addressLabel;
                                TextView addressLabel = ViewFinder.findChildViewById(view, id);
                                if (addressLabel != null) {
                                    id = ViewIds.quantityRow;
                                    LinearLayout quantityRow = ViewFinder.findChildViewById(view, id);
                                    if (quantityRow != null) {
                                        id = ViewIds.quantityInput;
                                        // quantityInput is checked after quantityRow. When both
                                        // are missing, only the row's resource appears in the
                                        // message.
                                        EditText quantityInput = ViewFinder.findChildViewById(view, id);
                                        if (quantityInput != null) {
                                            id = ViewIds.removeButton;
                                            ImageButton removeButton = ViewFinder.findChildViewById(view, id);
                                            if (removeButton != null) {
                                                id = ViewIds.quantityLabel;
                                                TextView quantityLabel = ViewFinder.findChildViewById(view, id);
                                                if (quantityLabel != null) {
                                                    id = ViewIds.lineItemList;
                                                    // lineItemList must be a RecyclerView or a subclass
                                                    // to pass the assignment. bind only locates it; no
                                                    // adapter or layout manager is set here.
                                                    RecyclerView lineItemList = ViewFinder.findChildViewById(view, id);
                                                    if (lineItemList != null) {
                                                        id = ViewIds.subtotalText;
                                                        TextView subtotalText = ViewFinder.findChildViewById(view, id);
                                                        if (subtotalText != null) {
                                                            id = ViewIds.taxText;
                                                            // If taxText is missing, subtotalText has already
                                                            // been found but is dropped, and summaryRow,
                                                            // totalText and both later spinners are never looked
                                                            // up.
                                                            TextView taxText = ViewFinder.findChildViewById(view, id);
                                                            if (taxText != null) {
                                                                id = ViewIds.summaryRow;
                                                                LinearLayout summaryRow = ViewFinder.findChildViewById(view, id);
                                                                if (summaryRow != null) {
                                                                    id = ViewIds.totalText;
                                                                    TextView totalText = ViewFinder.findChildViewById(view, id);
                                                                    if (totalText != null) {
                                                                        id = ViewIds.typeSpinner;
                                                                        Spinner typeSpinner = ViewFinder.findChildViewById(view, id);
                                                                        if (typeSpinner != null) {
                                                                            id = ViewIds.unitSpinner;
                                                                            Spinner unitSpinner = ViewFinder.findChildViewById(view, id);
                                                                            if (unitSpinner != null) {
                                                                                // The RelativeLayout cast happens only after all
                                                                                // eighteen lookups succeed. A root of another type
                                                                                // surfaces as ClassCastException only in a layout
                                                                                // that has every child.
                                                                                return new FormDetailBinding((RelativeLayout) view, addressRow, countrySpinner, amountInput, addButton, saveButton, phoneRow, addressLabel, quantityRow, quantityInput, removeButton, quantityLabel, lineItemList, subtotalText, taxText, summaryRow, totalText, typeSpinner, unitSpinner);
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
        // Reached only by falling out of a failed check; getResourceName turns id into the
        // resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
