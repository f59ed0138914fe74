/*
 * Maps stored job status codes to enum constants and display labels, and reports unrecognised
 * codes to the logger as non-fatal errors without throwing.
 */
package app.database.table;

import app.util.Logger;

public enum JobStatus {
    notSet(0),
    notStarted(40),
    inProgress(80),
    cancelled(100),
    onHold(105),
    suspended(110),
    completed(120),
    uploaded(130);

    private final int code;

    JobStatus(int code) { this.code = code; }

    /**
     * Only the seven listed codes map; everything else, including 0, becomes notSet.
     */
    public static JobStatus fromCode(int code) {
        switch (code) {
            case 40:
                return notStarted;
            case 80:
                return inProgress;
            case 100:
                return cancelled;
            case 105:
                return onHold;
            case 110:
                return suspended;
            case 120:
                return completed;
            case 130:
                return uploaded;
            default:
                return notSet;
        }
    }

    public static void validate(int code) {
        // Code 0 is accepted as "not set"; any other code that fromCode turns into notSet, such as
        // 50, is recorded as "Invalid Job status value (50)".
        if (code == 0 || fromCode(code) != JobStatus.notSet) return;
        Logger.recordNonFatal(new Exception("Invalid Job status value (" + code + ")"));
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        switch (this) {
            case inProgress:
               return "In Progress";
            case suspended:
                return "Suspended";
            case cancelled:
                return "Cancelled";
            case onHold:
                return "On Hold";
            case completed:
                // completed is shown to users as "Ready To Upload".
                return "Ready To Upload";
            case uploaded:
                return "Uploaded";
            case notSet:
                return "Not Set";
            // Only notStarted reaches this default label.
            default:
                return "Not Started";
        }
    }
}
