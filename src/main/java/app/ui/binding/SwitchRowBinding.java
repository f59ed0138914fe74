/*
 * Binds a row with a LinearLayout root to its label text, value text and Switch, found by ViewIds
 * constant in that order, and exposes the root again as container. bind casts the root before any
 * lookup, so a root of the wrong type fails with ClassCastException even when the children exist.
 * A missing child makes bind throw a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.res.ViewIds;
import util.ViewFinder;

public final class SwitchRowBinding {

    private final LinearLayout root;

    public final TextView labelText;

    public final TextView valueText;

    public final Switch toggleSwitch;

    /**
     * titleText fills labelText and subtitleText fills valueText; the arguments are matched by
     * position, not by name.
     */
    private SwitchRowBinding(LinearLayout root1, LinearLayout container, TextView titleText, TextView subtitleText, Switch actionSwitch) {
        this.root = root1;
        this.container = container;
        this.labelText = titleText;
        this.valueText = subtitleText;
        this.toggleSwitch = actionSwitch;
    }

    /**
     * Holds the same LinearLayout as root, because bind passes rootLayout for both arguments.
     */
    public final LinearLayout container;

    public static SwitchRowBinding bind(View rootView) {
        // Cast first, unlike the other lookups, so the type check on the root runs even when a
        // child is missing.
        LinearLayout rootLayout = (LinearLayout) rootView;

        int id;

        id = ViewIds.switchRowLabel;

        TextView titleText = ViewFinder.findChildViewById(rootView, id);

        if (titleText != null) {

            id = ViewIds.switchRowValue;

            TextView subtitleText = ViewFinder.findChildViewById(rootView, id);

            if (subtitleText != null) {

                id = ViewIds.switchRowToggle;

                Switch actionSwitch = ViewFinder.findChildViewById(rootView, id);

                if (actionSwitch != null) {
                    return new SwitchRowBinding(
                        rootLayout,
                        rootLayout,
                        titleText,
                        subtitleText,
                        actionSwitch
                    );
                }
            }
        }

        // id holds the ID whose lookup returned null. For example, if only the Switch is absent,
        // the message names switchRowToggle.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
