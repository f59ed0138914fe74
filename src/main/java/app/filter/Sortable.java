package app.filter;

/**
 * A part of a visit (site, client, job, visit type) that the visits can be filtered by.
 */
public interface Sortable {
    int getId();

    Filter toFilter();
}
