/*
 * Holds a visit summary: ids, a date, job names, client and site names and cost items. A static
 * comparator orders visits by date, and the date is formatted through the VisitRepository
 * singleton.
 */
package app.lansatro;

import java.util.Comparator;
import java.util.Date;

public class Visit {

    /**
     * Raw comparator ordering visits by ascending date; every date compared must be non-null.
     */
    public static final Comparator byDate = (Comparator<Visit>) (l, r) -> compareDates(l, r);
    private int visitId;
    private int visitNumber;
    private int visitCategoryId;
    private int tenderId;
    private int siteContractId;
    private int siteId;
    private Date date;
    private OptionalText[] jobNames;
    private String clientName;
    private String siteName;
    private ExpenseItem[] costItems;


    /**
     * `jobNames` holds the visit's job names, and `costItems` holds ExpenseItem entries.
     */
    public Visit(int visitId, int visitNumber, int visitCategoryId, int tenderId, int siteContractId, int siteId, Date date, OptionalText[] jobNames, String clientName, String siteName, ExpenseItem[] costItems) {
        this.visitId = visitId;
        this.visitNumber = visitNumber;
        this.visitCategoryId = visitCategoryId;
        this.tenderId = tenderId;
        this.siteContractId = siteContractId;
        this.siteId = siteId;
        this.date = date;
        this.jobNames = jobNames;
        this.clientName = clientName;
        this.siteName = siteName;
        this.costItems = costItems;
    }

    private Date getDate() {
        return date;
    }

    private static int compareDates(Visit a, Visit b) {
        return a.getDate().compareTo(b.getDate());
    }

    public String getClientName() {
        return clientName;
    }

    public OptionalText[] getJobNames() {
        return jobNames;
    }

    public ExpenseItem[] getCostItems() {
        return costItems;
    }

    public int getVisitId() {
        return visitId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getFormattedDate() {
        // Formats with the shared date format held by the VisitRepository singleton; date must be
        // non-null.
        return VisitRepository.getInstance().getDateFormat().format(date);
    }

    public int getTenderId() {
        return tenderId;
    }

    public int getVisitCategoryId() {
        return visitCategoryId;
    }

    public int getVisitNumber() {
        return visitNumber;
    }

    public boolean isSameVisit(Visit other) {
        // Compares visitId only, so summaries with different dates or names can still count as the
        // same visit; other must be non-null.
        return visitId == other.getVisitId();
    }

    public boolean hasDate() {
        // A date at epoch time 0 counts as no date; date itself must be non-null.
        return date.getTime() != 0;
    }
}
