package sections;

import java.util.List;

/**
 * A titled group of rows in a sectioned list: its child items, and whether it starts unfolded (a tap on the
 * section row unfolds or folds it).
 */
public interface Section {
    List getItems();

    boolean isCollapsible();
}
