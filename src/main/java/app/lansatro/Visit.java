package app.lansatro;

import java.util.Comparator;
import java.util.Date;

public class Visit {

    /**
     * Compares by date. Both dates must be non-null.
     */
    public static final Comparator byDate = (Comparator<Visit>) (l, r) -> compareDates(l, r);
    private int visitId;
    private int sequence;
    private int openCount;
    private int totalCount;
    private int rank;
    private int priority;
    private Date date;
    private OptionalText[] items;
    private String title;
    private String subtitle;
    private ExpenseItem[] jobs;


    /**
     * `resources` is stored as `items`, and `jobs` holds ExpenseItem entries.
     */
    public Visit(int visitId, int sequence, int openCount, int totalCount, int rank, int priority, Date date, OptionalText[] resources, String title, String subtitle, ExpenseItem[] jobs) {
        this.visitId = visitId;
        this.sequence = sequence;
        this.openCount = openCount;
        this.totalCount = totalCount;
        this.rank = rank;
        this.priority = priority;
        this.date = date;
        this.items = resources;
        this.title = title;
        this.subtitle = subtitle;
        this.jobs = jobs;
    }

    private Date getDate() {
        return date;
    }

    private static int compareDates(Visit a, Visit b) {
        return a.getDate().compareTo(b.getDate());
    }

    public String getTitle() {
        return title;
    }

    public OptionalText[] getItems() {
        return items;
    }

    public ExpenseItem[] getJobs() {
        return jobs;
    }

    public int getVisitId() {
        return visitId;
    }

    public int getPriority() {
        return priority;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFormattedDate() {
        return VisitRepository.getInstance().getDateFormat().format(date);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Same visit means same visitId. `other` must not be null.
     */
    public boolean isSameVisit(Visit other) {
        return visitId == other.getVisitId();
    }

    public boolean hasDate() {
        // A date at epoch 0 counts as no date. date must not be null.
        return date.getTime() != 0;
    }
}
