/*
 * Maps stored visit status codes to enum constants and display labels, and reports unrecognised
 * codes as non-fatal errors without throwing.
 */
package app.database.table;

import app.util.Logger;

public enum VisitStatus {
    notSet(0),
    notStarted(15),
    inProgress(20),
    noAccess(35),
    awaitingCompletion(45),
    cancelled(50),
    allJobsSuspended(53),
    allJobsCancelled(54),
    onHold(55),
    completed(60),
    uploaded(93);

    /**
     * Cached once because values() returns a fresh array on each call.
     */
    private static final VisitStatus[] VALUES = values();

    private final int code;

    VisitStatus(int code) { this.code = code; }

    /**
     * Searches linearly in declaration order; unknown codes return notSet.
     */
    public static VisitStatus fromCode(int code) {
        for (VisitStatus status : VALUES) {
            if (status.code == code)
                return status;
        }
        return notSet;
    }

    public static void validate(int code) {
        // Zero passes silently; validate(40), for example, finds no constant and records "Invalid
        // Visit status value (40)".
        if (code == 0 || fromCode(code) != VisitStatus.notSet) return;
        Logger.recordNonFatal(new Exception("Invalid Visit status value (" + code + ")"));
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        switch (this) {
            case inProgress:
                return "In Progress";
            case awaitingCompletion:
                return "Awaiting Completion";
            case onHold:
                return "On Hold";
            case completed:
                return "Ready To Upload";
            case cancelled:
                return "Cancelled";
            case allJobsSuspended:
                return "Suspended";
            // notSet, notStarted, noAccess, allJobsCancelled and uploaded all fall through here
            // and show "Not Started".
            default:
                return "Not Started";
        }
    }
}
