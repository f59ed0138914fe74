package sections;

import java.util.List;

/**
 * A titled group of rows in a sectioned list: its child items, and whether the user may fold it.
 */
public interface Section {
    List getItems();

    boolean isCollapsible();
}
