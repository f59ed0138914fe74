/*
 * Tests the status transition rules in Job2.setStatus without a database. Each case builds a job
 * in the starting status, asks for the target status and reads back what the job holds. An allowed
 * move shows the target, and a refused move leaves the old status without any error. The uploaded
 * status can be entered from every tested status and is not left again.
 */
package app.lansatro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.database.table.JobStatus;

/** The status a job may move to from each status (Job2.setStatus). */
public class JobStatusRulesTest {

    private static Job2 job(JobStatus status) {
        // Only the status varies between cases. The other constructor arguments are fixed values
        // with no attributes or tasks.
        return new Job2(701, 11, "Grounds", "Mowing", status, 501, null, null, null, null, 0, 0L, 0,
                new JobAttribute[0], new VisitTask[0], false);
    }

    /**
     * Returns the status after the request, so an ignored transition shows up as the unchanged
     * starting status.
     */
    private static JobStatus move(JobStatus from, JobStatus to) {
        Job2 job = job(from);
        job.setStatus(to);
        return job.getStatus();
    }

    @Test
    public void allowedTransitionsApply() {
        assertEquals(JobStatus.inProgress, move(JobStatus.notStarted, JobStatus.inProgress));
        assertEquals(JobStatus.cancelled, move(JobStatus.notStarted, JobStatus.cancelled));
        assertEquals(JobStatus.onHold, move(JobStatus.notStarted, JobStatus.onHold));
        assertEquals(JobStatus.notStarted, move(JobStatus.onHold, JobStatus.notStarted));
        assertEquals(JobStatus.completed, move(JobStatus.inProgress, JobStatus.completed));
        assertEquals(JobStatus.suspended, move(JobStatus.inProgress, JobStatus.suspended));
        assertEquals(JobStatus.inProgress, move(JobStatus.suspended, JobStatus.inProgress));
        assertEquals(JobStatus.cancelled, move(JobStatus.suspended, JobStatus.cancelled));
    }

    @Test
    public void otherTransitionsAreIgnored() {
        // Skipping inProgress is refused: a not-started job cannot be completed directly.
        assertEquals(JobStatus.notStarted, move(JobStatus.notStarted, JobStatus.completed));
        // Cancelling is only accepted from notStarted or suspended, so an in-progress job stays in
        // progress.
        assertEquals(JobStatus.inProgress, move(JobStatus.inProgress, JobStatus.cancelled));
        // Completed and cancelled are final for ordinary moves.
        assertEquals(JobStatus.completed, move(JobStatus.completed, JobStatus.inProgress));
        assertEquals(JobStatus.cancelled, move(JobStatus.cancelled, JobStatus.inProgress));
    }

    @Test
    public void uploadedIsReachedFromAnyStatusAndNeverLeft() {
        // Uploaded is accepted from both completed and notStarted.
        assertEquals(JobStatus.uploaded, move(JobStatus.completed, JobStatus.uploaded));
        assertEquals(JobStatus.uploaded, move(JobStatus.notStarted, JobStatus.uploaded));
        // The move out of uploaded back to notStarted is ignored.
        assertEquals(JobStatus.uploaded, move(JobStatus.uploaded, JobStatus.notStarted));
    }
}
