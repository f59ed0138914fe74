package app.lansatro;

/**
 * One OPERATIVES_NON_COMPLIANT row: the operative may not work on the job of the visit, for the
 * given reason. attemptedStartDate (seconds) is stamped when someone tries to start the job with
 * that operative anyway.
 */
public final class NonCompliantOperative {
    public final int operativeId;
    public final int jobId;
    public final int visitId;
    public final String reason;
    public long attemptedStartDate;

    public NonCompliantOperative(int operativeId, int jobId, int visitId, String reason, int attemptedStartDate) {
        this.operativeId = operativeId;
        this.jobId = jobId;
        this.visitId = visitId;
        this.reason = reason;
        this.attemptedStartDate = attemptedStartDate;
    }
}
