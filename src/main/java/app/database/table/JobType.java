package app.database.table;

/**
 * The kind of a visit, from VISIT.VISIT_TYPE (the server's VisitTypeID). It decides which master
 * jobs can be added to the visit.
 */
public enum JobType {
    noType(0),
    maintenanceVisit(1),
    extraWorks(2);

    private final int code;

    JobType(int code) { this.code = code; }

    /**
     * Unmatched codes return noType.
     */
    public static JobType fromCode(int code) {
        for (JobType jobType : JobType.values()) {
            if (jobType.code == code) {
                return jobType;
            }
        }
        return noType;
    }
}
