/*
 * Static entry points that update job, visit, labour, report and photo records and stamp them with
 * a location. Most public methods write at once with GpsFix.fromPhone() and then subscribe to
 * bestLocation, whose single result rewrites the same record through a private callback with the
 * refined fix. Those subscriptions are not kept, so the second write cannot be cancelled and
 * happens after the method has returned. markInProgress, syncRecords and reset write once without
 * waiting for a location, and notifyUser writes only when the fix arrives.
 */
package app.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;

import app.data.JobReportRepository;
import app.data.NoAccessReports;
import app.data.PhotoDao;
import app.data.TeamMemberDao;
import app.data.VisitQueries;

import app.database.table.JobStatus;

import app.lansatro.GpsFix;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.VisitPhoto;
import app.lansatro.VisitTask;

import app.util.Logger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class LocationTasks {

    /**
     * Labour is saved with a null fix, whereas syncRecords passes the phone fix.
     */
    public static void markInProgress(Job2[] jobs, VisitTask[] subtasks, Context context) {
        JobReportRepository.setJobsStatus(context, jobs, JobStatus.inProgress);
        TeamMemberDao.saveJobLabour(subtasks, jobs, context, null);
    }

    /**
     * jobNoAccess is the reason code in both note writes; jobs are taken off the team right away,
     * before the refined fix is known.
     */
    public static void suspend(Job2[] jobs, Context context, int jobNoAccess, String reason) {
        JobReportRepository.setJobsStatus(context, jobs, JobStatus.suspended);
        JobReportRepository.finishJobsWithNote(context, jobs, GpsFix.fromPhone(), jobNoAccess, reason);
        TeamMemberDao.removeJobs(jobs, context, GpsFix.fromPhone());

        bestLocation(context).subscribe(
                gpsFix -> markSuspended(context, jobs, jobNoAccess, reason, (GpsFix) gpsFix),
                Logger::errorWithStack
        );
    }

    private static Location moreAccurate(Location l1, Location l2) {
        // A smaller getAccuracy means a tighter radius; on a tie the second argument, the newer
        // reading from scan, wins.
        return l1.getAccuracy() < l2.getAccuracy() ? l1 : l2;
    }

    /**
     * Nothing is saved until bestLocation emits, which can take up to the three-minute timeout.
     */
    public static void notifyUser(Context context, int jobNoAccess, int nameCode, String reason) {
        bestLocation(context).subscribe(
                gpsFix -> showNotification(context, jobNoAccess, nameCode, reason, (GpsFix) gpsFix),
                Logger::errorWithStack
        );
    }

    public static void syncRecords(Job2[] jobs, VisitTask[] subtasks, Context context) {
        TeamMemberDao.saveJobLabour(subtasks, jobs, context, GpsFix.fromPhone());
    }

    public static void markCompleted(Job2[] jobs, Context context) {
        JobReportRepository.setJobsStatus(context, jobs, JobStatus.completed);
        JobReportRepository.completeJobs(jobs, GpsFix.fromPhone(), context);
        bestLocation(context).subscribe(
                gpsFix -> recordLocations(jobs, context, (GpsFix) gpsFix),
                Logger::errorWithStack
        );
        // Team removal runs right after subscribing, so it does not wait for the refined
        // completion write.
        TeamMemberDao.removeJobs(jobs, context, GpsFix.fromPhone());
    }

    /**
     * The visit is completed twice: now with the phone fix, then again with the refined one.
     */
    public static void saveItem(Context context, Job visit) {
        VisitQueries.completeVisit(visit, GpsFix.fromPhone(), context);
        bestLocation(context).subscribe(
                gpsFix -> storeItem(visit, context, (GpsFix) gpsFix),
                Logger::errorWithStack
        );
    }


    // Keeps the most accurate location update until one is within 20 m or 30 seconds have passed;
    // without the location permission, when nothing arrives, on timeout or on error it yields GpsFix.fromPhone().
    private static Single<GpsFix> bestLocation(Context context) {
        // Asks for updates every 200 ms.
        LocationRequest request = LocationRequest.create().setInterval(200).setPriority(100);
        // The 30-second deadline starts when bestLocation is called, not when it is subscribed,
        // and is checked only as readings arrive.
        long freshUntil = System.currentTimeMillis() + 30000;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Readings with no accuracy or at 300.1 m or more are dropped, scan carries the best
            // so far, and takeUntil also emits the reading that stops it. Example: 150, 40, 80 and
            // 12 m become 150, 40, 40, 12, so the chain ends on the 12 m fix; a stream that ends
            // empty yields the phone fix, and after three minutes the timeout does the same.
            return new RxLocation(context).location().updates(request)
                    .filter(location -> isAccurate(300.1f, (Location) location))
                    .scan((l1, l2) -> moreAccurate((Location) l1, (Location) l2))
                    .takeUntil((Location location) -> isAccurateOrTimedOut(freshUntil, (Location) location))
                    .map(location -> GpsFix.fromLocation((Location) location))
                    .last(GpsFix.fromPhone())
                    .timeout(3, TimeUnit.MINUTES).onErrorReturnItem(GpsFix.fromPhone()).subscribeOn(Schedulers.io());
        } else {
            // Without fine location permission no request is made.
            return Single.just(GpsFix.fromPhone());
        }
    }

    private static void showNotification(Context context, int jobNoAccess, int nameCode, String reason, GpsFix gpsFix) {
        NoAccessReports.saveNoAccessReport(context, jobNoAccess, gpsFix, nameCode, reason);
    }

    private static void recordLocations(Job2[] jobs, Context context, GpsFix location) {
        JobReportRepository.completeJobs(jobs, location, context);
    }

    private static void storeItem(Job visit, Context context, GpsFix gpsFix) {
        VisitQueries.completeVisit(visit, gpsFix, context);
    }

    private static boolean isAccurate(float minAccuracy, Location location) {
        // The comparison is strict, so a radius of exactly 300.1 m is rejected.
        return location.hasAccuracy() && location.getAccuracy() < minAccuracy;
    }

    private static boolean isAccurateOrTimedOut(long freshUntil, Location location) {
        // Uses wall-clock time, so changing the device clock shifts the deadline.
        return location.getAccuracy() < 20 || System.currentTimeMillis() > freshUntil;
    }

    private static void removePhotosOnWorker(VisitPhoto[] photos, Context context, GpsFix gpsFix) {
        // Writes the same photos again with the refined fix.
        PhotoDao.updatePhotos(photos, gpsFix, context);
    }

    private static void updateStatus(Job2[] jobs, Context context, GpsFix gpsFix) {
        // Writes the jobs again through startJobs with the refined fix.
        JobReportRepository.startJobs(jobs, gpsFix, context);
    }

    private static void markSuspended(Context context, Job2[] jobs, int reasonCode, String reason, GpsFix gpsFix) {
        // Rewrites the suspension note with the refined fix; reasonCode is the jobNoAccess passed
        // to suspend.
        JobReportRepository.finishJobsWithNote(context, jobs, gpsFix, reasonCode, reason);
    }

    public static void reset(Job2[] jobs, VisitTask[] subtasks, Context context) {
        // Links members with the phone fix only; no refined location follows.
        TeamMemberDao.linkMembers(subtasks, jobs, context, GpsFix.fromPhone());
    }

    /**
     * Package-private; ImageStore.savePhoto calls it with its whole photo list.
     */
    static void removePhotos(Context context, VisitPhoto[] photos) {
        PhotoDao.updatePhotos(photos, GpsFix.fromPhone(), context);

        bestLocation(context).subscribe(
                l -> removePhotosOnWorker(photos, context, (GpsFix) l),
                Logger::errorWithStack
        );
    }

    /**
     * Both writes go through startJobs, first with the phone fix and then through updateStatus
     * with the refined one.
     */
    public static void finish(Job2[] jobs, Context context) {
        JobReportRepository.startJobs(jobs, GpsFix.fromPhone(), context);
        bestLocation(context).subscribe(gpsFix -> updateStatus(jobs, context, (GpsFix) gpsFix));
    }
}
