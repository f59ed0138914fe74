/*
 * Groups job listings under one section title. The group id comes from the first listing added,
 * and listings from other groups are skipped silently. filter returns the whole section if its
 * title contains the term. Otherwise it returns a new section holding only the listings whose
 * titles contain it, or null when none do.
 */
package app.lansatro;

import sections.Section;

import java.util.ArrayList;
import java.util.List;

public final class JobSection implements Section {
    private int groupId = -1;
    private ArrayList items = new ArrayList();
    private String title;

    public JobSection(JobListing listing) {
        title = listing.sectionName;
        addListing(listing);
    }

    @Override
    public List getItems() {
        return items;
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    public void addListing(JobListing listing) {
        if (groupId == -1) {
            groupId = listing.groupId;
        }

        if (matchesGroup(listing)) items.add(listing);
    }

    public String getTitle() {
        return title;
    }

    public JobSection filter(String term) {
        // Both titles are lowercased but term is not, so callers must pass the term in lower case
        // for it to match.
        if (getTitle().toLowerCase().contains(term)) return this;

        JobSection result = null;
        for (JobListing listing : (ArrayList<JobListing>) items) {
            if (listing.title.toLowerCase().contains(term)) {
                if (result == null) {
                    result = new JobSection(listing);
                } else {
                    result.addListing(listing);
                }
            }
        }
        return result;
    }

    public boolean matchesGroup(JobListing listing) {
        return groupId == listing.groupId;
    }
}
