/*
 * Describes a site with up to four address lines, a postcode, coordinates, notes, a contact and a
 * comment, and turns itself into a Filter for the filtering code through Sortable. Equality,
 * hashing and getId all use the numeric id. A null comment is stored as an empty string, so
 * hasComment and getComment never see null.
 */
package app.lansatro;

import app.filter.Filter;
import app.filter.Sortable;

public final class Site implements Sortable {

    public final int id;
    public final String name;
    public final ClientItem kind;
    private final String addressLine1;
    private final String addressLine2;
    private final String addressLine3;
    private final String addressLine4;
    public final String postcode;
    public final double latitude;
    public final double longitude;
    public final String notes;
    /**
     * Number of jobs of the visit at this site.
     */
    public int jobCount;
    final Person contact;
    private final String comment;


    public Site(int id, String name, ClientItem kind, String addressLine1, String addressLine2,
                String addressLine3, String addressLine4, String postcode, double latitude,
                double longitude, String notes, Person contact, String comment) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressLine3 = addressLine3;
        this.addressLine4 = addressLine4;
        this.postcode = postcode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.notes = notes;
        this.contact = contact;
        this.comment = comment == null ? "" : comment;
    }


    private boolean isFilled(String value) {
        // A value counts as empty when it is the empty string or a single space; two spaces still
        // count as filled.
        return !value.equals(" ") && !value.equals("");
    }


    public String shortName() {
        // A name longer than 32 characters is cut to 32 and gets "..." appended, giving 35
        // characters.
        return name.length() > 32 ? name.substring(0, 32) + "..." : name;
    }


    @Override
    public Filter toFilter() {
        return new Filter(Site.class, getId(), shortName());
    }

    @Override
    public int getId() {
        return id;
    }

    // Joins the filled address lines with commas and appends the postcode
    public String fullAddress() {
        String result = "";
        if (isFilled(addressLine1)) result += addressLine1;

        // Each later line adds a comma only when the result already holds something. For example,
        // lines "1 High St", " ", "" and "Town" with postcode "AB1" give "1 High St, Town AB1",
        // and an all-empty address with no postcode gives "N/A".
        result += isFilled(addressLine2) ? (result.equals("") ? "" : ", ") + addressLine2 : "";
        result += isFilled(addressLine3) ? (result.equals("") ? "" : ", ") + addressLine3 : "";
        result += isFilled(addressLine4) ? (result.equals("") ? "" : ", ") + addressLine4 : "";
        result += hasPostcode() ? isFilled(result) ? " " + postcode : "" + postcode : "";

        return result.isEmpty() ? "N/A" : result;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof Site && id == ((Site) obj).id;
    }

    public boolean hasNotes() {
        return !notes.isEmpty();
    }

    public boolean hasLocation() {
        // A zero in either coordinate is read as having no location.
        return latitude != 0 && longitude != 0;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public boolean hasPostcode() {
        return !postcode.isEmpty() && !postcode.equals(" ");
    }

    public boolean hasComment() {
        return !comment.isEmpty();
    }

}
