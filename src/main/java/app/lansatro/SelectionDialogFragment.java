/*
 * Immutable record of one visit type: its id, its name and ten independent flags. When a flag is
 * true, visits of this type leave out that workflow step. Nothing is checked or derived, so
 * readers use the fields directly.
 */
package app.lansatro;

/**
 * A visit type from the server, with the steps of the visit workflow that visits of this type
 * skip. Stored in the VISIT_TYPE table.
 */
public final class SelectionDialogFragment {
    public final int id;
    public final String name;
    public final boolean skipStartLocation;
    public final boolean skipEndLocation;
    public final boolean skipOpsOnSite;
    public final boolean skipBeforePhoto;
    public final boolean skipAfterPhotos;
    public final boolean skipAccidentsData;
    public final boolean skipWasteData;
    public final boolean skipSprayingData;
    public final boolean skipSignatureData;
    public final boolean skipCompletionNotes;

    /**
     * The ten booleans are positional and follow the field order. Swapping two of them still
     * compiles but turns off the wrong steps, so callers must match the order exactly.
     */
    public SelectionDialogFragment(int id, String name, boolean skipStartLocation, boolean skipEndLocation,
                                   boolean skipOpsOnSite, boolean skipBeforePhoto, boolean skipAfterPhotos,
                                   boolean skipAccidentsData, boolean skipWasteData, boolean skipSprayingData,
                                   boolean skipSignatureData, boolean skipCompletionNotes) {
        // All fields are final and set only here, so a visit type can't change after it is built.
        // A null name is stored as given.
        this.id = id;
        this.name = name;
        this.skipStartLocation = skipStartLocation;
        this.skipEndLocation = skipEndLocation;
        this.skipOpsOnSite = skipOpsOnSite;
        this.skipBeforePhoto = skipBeforePhoto;
        this.skipAfterPhotos = skipAfterPhotos;
        this.skipAccidentsData = skipAccidentsData;
        this.skipWasteData = skipWasteData;
        this.skipSprayingData = skipSprayingData;
        this.skipSignatureData = skipSignatureData;
        this.skipCompletionNotes = skipCompletionNotes;
    }
}
