/*
 * Binds an item layout whose root is a PercentRelativeLayout to four LinearLayout rows, a back
 * button, an avatar image and two text views. bind finds the header row and back button first,
 * then takes the root itself as contentRoot, then finds the remaining six children. It builds the
 * binding only when all eight lookups succeed. The first failed lookup makes bind throw a
 * NullPointerException carrying that view's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import app.res.ViewIds;
import util.ViewFinder;

public final class PercentItemBinding {

    private final PercentRelativeLayout root;

    public final PercentRelativeLayout contentRoot;

    public final LinearLayout headerRow;

    public final LinearLayout bodyRow;

    public final LinearLayout footerRow;

    public final LinearLayout actionRow;

    public final ImageButton backButton;

    public final ImageView avatar;

    public final TextView nameText;

    public final TextView descriptionText;

    /**
     * Parameter names do not match the fields: rightButton fills backButton, tm fills nameText,
     * objectName fills footerRow, topLayout fills actionRow and objectCode fills descriptionText.
     * The four LinearLayout parameters are matched only by position, so when editing, follow the
     * assignment lines, not the names.
     */
    private PercentItemBinding(PercentRelativeLayout root1, LinearLayout percentLayout, ImageButton rightButton, PercentRelativeLayout percentLayout1, ImageView iconView, LinearLayout bottomLayout, TextView tm, LinearLayout objectName, LinearLayout topLayout, TextView objectCode) {
        this.root = root1;
        this.headerRow = percentLayout;
        this.backButton = rightButton;
        this.contentRoot = percentLayout1;
        this.avatar = iconView;
        this.bodyRow = bottomLayout;
        this.nameText = tm;
        this.footerRow = objectName;
        this.actionRow = topLayout;
        this.descriptionText = objectCode;
    }

    public static PercentItemBinding bind(View rootView) {
        int id;

        id = ViewIds.itemHeaderRow;

        LinearLayout percentLayout2 = ViewFinder.findChildViewById(rootView, id);

        if (percentLayout2 != null) {

            id = ViewIds.itemBackButton;

            ImageButton rightButton2 = ViewFinder.findChildViewById(rootView, id);

            if (rightButton2 != null) {

                // The root is cast mid-chain, after two lookups succeed. A root that is not a
                // PercentRelativeLayout throws ClassCastException here, before the later children
                // are checked. This same object is later passed both as root and as contentRoot.
                PercentRelativeLayout percentLayout = (PercentRelativeLayout) rootView;

                id = ViewIds.itemAvatar;

                ImageView iconView2 = ViewFinder.findChildViewById(rootView, id);

                if (iconView2 != null) {

                    id = ViewIds.itemBodyRow;

                    LinearLayout bottomLayout2 = ViewFinder.findChildViewById(rootView, id);

                    if (bottomLayout2 != null) {

                        id = ViewIds.itemNameText;

                        // tm holds the itemNameText view, which the constructor stores in
                        // nameText.
                        TextView tm = ViewFinder.findChildViewById(rootView, id);

                        if (tm != null) {

                            id = ViewIds.itemFooterRow;

                            LinearLayout objectName2 = ViewFinder.findChildViewById(rootView, id);

                            if (objectName2 != null) {

                                id = ViewIds.itemActionRow;

                                // topLayout2 holds the itemActionRow view and fills actionRow;
                                // objectName2, just above, holds itemFooterRow and fills
                                // footerRow.
                                LinearLayout topLayout2 = ViewFinder.findChildViewById(rootView, id);

                                if (topLayout2 != null) {

                                    id = ViewIds.itemDescriptionText;

                                    // objectCode2 holds the itemDescriptionText view and becomes
                                    // descriptionText; it is the last of the eight required
                                    // children.
                                    TextView objectCode2 = ViewFinder.findChildViewById(rootView, id);

                                    if (objectCode2 != null) {
                                        // rootView is cast again for the root argument;
                                        // percentLayout is the earlier cast of the same view and
                                        // becomes contentRoot.
                                        return new PercentItemBinding(
                                            (PercentRelativeLayout) rootView,
                                            percentLayout2,
                                            rightButton2,
                                            percentLayout,
                                            iconView2,
                                            bottomLayout2,
                                            tm,
                                            objectName2,
                                            topLayout2,
                                            objectCode2
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // id names the lookup that returned null. For example, if the avatar is missing, the
        // message names itemAvatar, since the root cast before it succeeded.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: "
            .concat(missingId));
    }

}
