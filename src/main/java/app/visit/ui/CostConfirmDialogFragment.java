package app.visit.ui;

/**
 * Shown by the add-cost form when its cost summary has left the list of open summaries (finalised
 * or removed by a refresh): closing it returns to the costs list, as CostsFragment does for the
 * cost items screen.
 */
public class CostConfirmDialogFragment extends CostsFragment {
    public static final String TAG = "c0";
}
