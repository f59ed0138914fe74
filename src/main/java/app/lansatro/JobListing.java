package app.lansatro;

/**
 * A selectable listing within a group section, identified by groupId and itemId together.
 */
public final class JobListing {
    public final int groupId;
    public final int itemId;
    public final AttributeDefinition[] attributes;
    public final boolean active;
    public final boolean featured;

    final String sectionName;

    public final String title;

    /**
     * Creates a JobListing object.
     * @param groupId the group id
     * @param itemId the item id
     * @param groupName the name of the group section
     * @param title the title of the listing
     * @param attributes the attribute definitions
     * @param active 1 if active
     * @param featured 1 if featured
     */
    public JobListing(int groupId, int itemId, String groupName, String title, AttributeDefinition[] attributes, int active, int featured) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.sectionName = groupName;
        this.title = title;
        this.attributes = attributes;
        // Only exactly 1 means true; any other value, such as 2, is false.
        this.active = active == 1;
        this.featured = featured == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof JobListing) {
            return this.groupId == ((JobListing) o).groupId && itemId == ((JobListing) o).itemId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // For example, group 3 and item 42 give 300042. An item id of 100000 or more can collide
        // with the next group.
        return groupId * 100_000 + itemId;
    }
}
