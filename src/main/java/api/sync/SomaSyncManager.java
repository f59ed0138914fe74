/*
 * Keeps the app's local database in step with a remote server, using OkHttp for blocking HTTP
 * calls and RxJava to order them. A singleton owns one OkHttpClient, and its public entry points
 * (background, user, full and login syncs, login, token refresh, version check, file fetch)
 * assemble Observable chains from private upload and fetch steps. Each fetch turns an alternating
 * name/value array into a query URL with buildUrl, runs a GET inside Observable.create or defer,
 * and hands the body to SyncProcessor or JobDbWriter for storage. Uploads post JSON from
 * VisitUploadBuilder or photo files from PhotoDao. Sync runs share a process-wide lock in
 * SyncLock, plus lockedAt and the stored "lastSyncTime", which isSyncLocked uses to expire a lock
 * after three minutes.
 */
package api.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quadelix.apps.android.maint.object.api.APIResult;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okio.BufferedSink;
import okio.Okio;

import app.data.LockerStore;
import app.data.MasterJobs;
import app.data.MaintDatabaseHelper;
import app.data.CostRepository;
import app.data.PhotoDao;
import app.data.PickLists;
import app.data.NoAccessReports;
import app.data.VisitQueries;

import app.database.table.DbTable;

import app.lansatro.Job;
import app.lansatro.VisitPhoto;
import app.lansatro.VisitRepository;
import app.lansatro.TokenManager;

import app.jobsync.JobDbWriter;
import app.jobsync.VisitUploadBuilder;

import app.lock.SyncLock;

import app.net.TlsSocketFactory;

import app.util.Logger;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SomaSyncManager {

    /**
     * Each constant's name() is sent verbatim as a query parameter key, so renaming a constant
     * changes the request the server receives.
     */
    private enum RequestParam {
        dateChanged,
        recordIds,
        token,
        q,
        username,
        password, version, typeIds, visitids
    }

    /**
     * A constant's name() becomes the value of the "q" parameter and is also passed to
     * SyncProcessor.handleSyncData to choose how the response is stored, so the names must match
     * on both sides.
     */
    enum RequestType {
        Login,
        Clients,
        ClientContracts,
        Sites,
        SiteContracts,
        Visits,
        PickListItems,
        Version,
        JobTypes,
        JobSubTypeAttributes,
        JobAttributePickListItems, Staff,
        CurrentTime,
        LoginRefresh, VisitCosts
    }

    /**
     * One client serves every request; after a failed call its connection pool is evicted so the
     * next call opens fresh connections.
     */
    private final OkHttpClient httpClient;
    /**
     * Created lazily by getInstance, which also installs the global RxJava error handler on first
     * creation.
     */
    private static SomaSyncManager instance;

    private static final String logTag = "y";
    /**
     * Read once when the class loads, from the system property "sync.baseUrl" if it is set. If the
     * value doesn't parse as a URL, buildUrl returns null and every request takes its null-URL
     * path (false or an empty result instead of a network call).
     */
    private static final String BASE_URL = System.getProperty("sync.baseUrl", "https://api.fieldsync.example/app/");
    /**
     * Content type of the JSON bodies that buildUploadRequest posts.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Reset to 20 each time startBackgroundSync takes the lock.
     */
    private static int retryCount = 20;
    /**
     * Time in milliseconds of the latest lockSync, 0 before the first one. It is volatile because
     * the lock is taken on the caller's thread but may be checked from another. isSyncLocked takes
     * the later of this and the stored "lastSyncTime" as the lock's age.
     */
    private static volatile long lockedAt = 0;

    /**
     * Builds the shared client. A failure to set up the TLS socket factory becomes a
     * RuntimeException, so getInstance fails instead of returning a manager with no client.
     */
    private SomaSyncManager() {
        final TlsSocketFactory sslSocketFactory;
        X509TrustManager x509TrustManager;
        try {
            sslSocketFactory = new TlsSocketFactory();
            x509TrustManager = sslSocketFactory.trustManager();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to instantiate TLS Socket Factory: ", e);
        }

        // Connects and reads time out after 60 seconds each; the custom socket factory and its
        // trust manager handle every HTTPS connection this client opens.
        httpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .build();
        // OkHttp's dispatcher limit applies to calls that are enqueued asynchronously and caps
        // them at 15 at a time.
        httpClient.dispatcher().setMaxRequests(15);

    }

    /**
     * Emits the locally stored file, downloading it from the given URL first if it is missing.
     */
    public Observable<File> fetchFile(Context context, String fileName, String url) {
        // The work runs on subscription, on the subscriber's thread, because no scheduler is
        // applied here. A file that already exists locally is emitted without any network access.
        return Observable.create(emitter -> loadFile(fileName, context, url, emitter));
    }

    /** A server path (e.g. "/vi/<id>/0.jpg") as a full address on the base URL's host. */
    public String resolveUrl(String url) {
        // Relative paths resolve under the base path, while a leading slash replaces it. With a
        // base path of "/app/", "guide.pdf" becomes "/app/guide.pdf" and "/guide.pdf" becomes
        // "/guide.pdf" on the same host.
        return HttpUrl.parse(BASE_URL).resolve(url).toString();
    }

    /**
     * Only a missing file needs the network, so being offline is an error only in that case. Any
     * failure, whether offline, a download error or an I/O error, is delivered through onError.
     */
    private void loadFile(String fileName, Context context, String url, ObservableEmitter emitter) {
        try {
            final File file = getLocalFile(fileName);
            if (!file.exists()) {
                if (!isOnline(context)) {
                    Logger.debugWithTag(logTag, "is offline");
                    throw new Exception("App is offline and file not stored locally");
                }
                downloadFile(url, file);
            }
            emitter.onNext(file);
        } catch (Exception e) {
            // Drops pooled connections so that a broken connection isn't reused by the next
            // request.
            httpClient.connectionPool().evictAll();
            emitter.onError(e);
        }
    }

    /**
     * The lock is released first, so an exception while reloading cost summaries can't leave the
     * lock held. The sync also reloads the cost summaries from the database into VisitRepository's
     * loadState and stamps "lastSyncTime", which isSyncLocked reads as a lock timestamp.
     */
    private static void onSyncComplete(Context context) {
        unlockSync();
        Logger.info("Sync completed");
        VisitRepository.getInstance().loadState.accept(CostRepository.loadSummaries(context));
        LockerStore.getInstance().setLong("lastSyncTime", System.currentTimeMillis(), context);
    }

    /**
     * Files live in a "Soma" folder under the public Downloads directory. A failed mkdirs is only
     * recorded as a non-fatal error, so the resulting failure surfaces later when downloadFile
     * tries to create or write the file.
     */
    private File getLocalFile(String filePath) {

        //the directory where the file will be created
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Soma");

        if (!dir.exists()) {
            boolean isCreated = dir.mkdirs();
            if (!isCreated) {
                Exception ex = new Exception("Failed to create directory at " + dir.getAbsolutePath());
                Logger.recordNonFatal(ex);
            }
        }

        return new File(dir, filePath);
    }

    /**
     * Sends the same query as fetchVisits, but the response goes through
     * fetchChangedVisitsAndStore, which emits a Job[] of the refreshed visits instead of a
     * Boolean. The dateChanged value is the visit table's last sync date, so the request is
     * incremental.
     */
    private Observable fetchChangedVisits(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Visits.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";
        args[6] = RequestParam.dateChanged.name();
        // Appending "" turns the stored date into its decimal string form for the query.
        args[7] = DbTable.visit.getLastSyncDate(context) + "";

        String requestURL = buildUrl(BASE_URL, args);

        Observable emitterStream = Observable.create(value -> fetchChangedVisitsAndStore(requestURL, args, context, RequestType.Visits, value));
        // The stream returned by doOnEach is discarded; the plain stream is returned
        emitterStream.doOnEach(itm -> saveRecordsFromResult((Notification) itm));
        return emitterStream;
    }

    /**
     * Starts a visit sync in the background and returns at once; a held lock or no connection
     * makes it do nothing, with no error and no retry.
     */
    public void startBackgroundSync(Context context) {
        if (isSyncLocked(context)) {
            return;
        }

        if (isOnline(context)) {
            // startVisitSync takes the lock again, which only refreshes lockedAt.
            lockSync();
            retryCount = 20;
            startVisitSync(context);
        }
    }

    /**
     * Used by the full sync. Unlike fetchChangedVisits it goes through requestJson, so the
     * response is stored generically by SyncProcessor and the stream emits a single Boolean.
     */
    private Observable fetchVisits(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Visits.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";
        args[6] = RequestParam.dateChanged.name();
        args[7] = DbTable.visit.getLastSyncDate(context) + "";

        return requestJson(args, RequestType.Visits, context);
    }

    /**
     * Has no dateChanged or recordIds parameters, so the same request is sent on every sync.
     */
    private Observable fetchVisitCosts(Context context) {
        String[] args = new String[4];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.VisitCosts.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);

        return requestJson(args, RequestType.VisitCosts, context);
    }

    /**
     * The changed visit ids and each visit's JSON payload are read when this method runs, not when
     * the stream is subscribed. Observable.merge subscribes to every per-visit upload at once, so
     * an error in one upload ends the merged stream.
     */
    private Observable uploadVisitReports(Context context) {
        VisitUploadBuilder ub = new VisitUploadBuilder(context);

        int[] changedVisits = ub.getChangedVisitIds();
        List<Observable<?>> listEmittersStream = new ArrayList<>();

        for (int visitId : changedVisits) {
            Logger.info("Preparing to upload visit with id: " + visitId);
            listEmittersStream.add(uploadVisitReport(context, visitId, ub));
        }

        // With nothing to upload, a single true is emitted, so the chain downstream still receives
        // a value and completes.
        if (listEmittersStream.size() == 0) {
            return Observable.just(true);
        } else {
            return Observable.merge(listEmittersStream);
        }
    }

    /**
     * All finalised costs go in one payload through uploadVisitCosts; if countFinalisedCosts is
     * zero, no request is built.
     */
    private Observable uploadPendingVisitCosts(Context context) {
        VisitUploadBuilder ub = new VisitUploadBuilder(context);
        List<Observable<?>> listEmittersStream = new ArrayList<>();

        if (ub.countFinalisedCosts() > 0) {
            listEmittersStream.add(uploadVisitCosts(context, ub));
        }

        if (listEmittersStream.size() == 0) {
            return Observable.just(true);
        } else {
            return Observable.merge(listEmittersStream);
        }
    }

    /**
     * Checks which application tables have pending record ids and fetches the corresponding
     * entities from the SOMA server, logging the sync state of each table that was requested.
     *
     * @param context The application context which is passed to the underlying
     *                fetch methods.
     * @return an <code>Observable</code> merging all the fetch requests, or emitting
     * <code>true</code> when there is nothing to fetch
     */
    private Observable fetchChangedTables(Context context) {
        // The pending ids are read for each table in DbTable.priorityTables order while the stream
        // is being assembled, and one request per table with ids is collected. costSummaryJobs and
        // masterJobSubType both trigger a full fetchJobTypes that ignores the ids, so if both have
        // ids the job types are requested twice.
        List<Observable<?>> listEmittersStream = new ArrayList<>();

        for (DbTable t : DbTable.priorityTables) {
            Integer[] ids = MaintDatabaseHelper.getInstance(context).getIdsForTable(context, t);
            DbTable lastSyncTable;

            // A case with ids adds its request, sets lastSyncTable and breaks to the logging
            // below; a case with no ids uses continue and skips the logging. This way every path
            // that reaches logSyncTime has assigned lastSyncTable. Tables without a case are
            // recorded as non-fatal errors and skipped.
            switch (t) {
                case jobLabourUsed:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchVisitsByIds(context, ids));
                        lastSyncTable = DbTable.jobLabourUsed;
                        break;
                    }
                    continue;
                case costSummary:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchSiteContractsByIds(context, ids));
                        lastSyncTable = DbTable.costSummary;
                        break;
                    }
                    continue;
                case visit:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchVisitsByIdsForTeam(context, ids, TokenManager.getToken(context)));
                        lastSyncTable = DbTable.visit;
                        break;
                    }
                    continue;
                case site:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchSitesByIds(context, ids));
                        lastSyncTable = DbTable.site;
                        break;
                    }
                    continue;
                case siteContract:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchSiteContractsByIds(context, ids));
                        lastSyncTable = DbTable.siteContract;
                        break;
                    }
                    continue;
                case client:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchClientsByIds(context, ids));
                        lastSyncTable = DbTable.client;
                        break;
                    }
                    continue;
                case clientContract:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchClientContractsByIds(context, ids));
                        lastSyncTable = DbTable.clientContract;
                        break;
                    }
                    continue;
                case staff:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchStaffByIds(context, ids));
                        lastSyncTable = DbTable.staff;
                        break;
                    }
                    continue;
                case costSummaryJobs:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchJobTypes(context));
                        lastSyncTable = DbTable.costSummaryJobs;
                        break;
                    }
                    continue;
                case masterJobSubType:
                    if (ids.length > 0) {
                        listEmittersStream.add(fetchJobTypes(context));
                        lastSyncTable = DbTable.masterJobSubType;
                        break;
                    }
                    continue;
                default:
                    Logger.recordNonFatal(new Exception("Unimplemented table type: " + t));
                    continue;
            }

            // Logged while the stream is being assembled, before any request runs, so the times
            // shown are the ones from before this fetch.
            logSyncTime(lastSyncTable, context);
        }

        // Returns a single true when no table has pending ids, so the stages chained with
        // concatWith still see the stream complete.
        if (listEmittersStream.isEmpty()) {
            return Observable.just(true);
        } else {
            return Observable.merge(listEmittersStream);
        }

    }

    /** Takes the sync lock and notes when, so isSyncLocked doesn't release a lock taken moments ago. */
    private static void lockSync() {
        SyncLock.setLocked(true);
        lockedAt = System.currentTimeMillis();
    }

    /**
     * lockedAt is left as it is, because isSyncLocked reads it only while the lock is held.
     */
    private static void unlockSync() {
        SyncLock.setLocked(false);
    }

    /**
     * Logs the app-wide "lastSyncTime", this team's stored time for the table (-1 when none is
     * stored) and the table name.
     */
    private void logSyncTime(DbTable t, Context context) {
        long lastSyncTime = LockerStore.getInstance().getLong("lastSyncTime", context);
        long lastTableSync = readLastSyncTime(context, t);
        int teamId = TokenManager.getTokenId(context);
        final String message = buildSyncStatus(teamId, lastSyncTime, lastTableSync, t);
        Logger.info(message);
    }

    /**
     * For example, team 7, refresh time 1000 and table time 500 give "Team 7 Refresh 1000 Picklist
     * 500 Table " followed by the table's name.
     */
    private String buildSyncStatus(int teamId, long lastSyncTime, long lastTableSync, DbTable t) {
        return "Team " + teamId + " Refresh " + lastSyncTime + " Picklist " + lastTableSync + " Table " + t.getTableName();
    }

    /**
     * Looks up the DATE stored for the current token's team and the table's code; both are
     * integers, so they are concatenated into the SQL unquoted. The first matching row wins, and
     * -1 means no row exists. The cursor is closed before the value is returned.
     */
    public long readLastSyncTime(Context context, DbTable table) {
        Cursor lastSyncQuery = MaintDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT DATE" +
                        " FROM TEAM_LAST_SYNC" +
                        " WHERE TEAM_ID = " + TokenManager.getTokenId(context) +
                        " AND TABLE_ID = " + table.getCode() + ";", null);
        long ret = -1;

        if (lastSyncQuery.moveToFirst()) {
            ret = lastSyncQuery.getLong(lastSyncQuery.getColumnIndex("DATE"));
        }

        lastSyncQuery.close();

        return ret;
    }

    /**
     * Because concatWith subscribes each stage only after the previous one completes, all uploads
     * finish before any fetch starts, and the first error skips the remaining stages and goes to
     * onVisitSyncError. Each stage's inputs, such as changed visit ids, pending photos and table
     * ids, are read while this method assembles the chain. The subscription runs on the io
     * scheduler, and the returned Disposable is not kept, so this sync can't be cancelled from
     * here.
     */
    private void startVisitSync(Context context) {
        Logger.infoWithTag(logTag + "::uploadVisits", "Starting visit sync");

        /*
         * Take the sync lock so that no other instances of this workflow are performed.
         * The last sync time is reset when the sync has finished.
         */
        lockSync();

        /*
         * Upload visit reports, pending costs and pictures, fetch the changed visits,
         * then fetch the other changed tables. The lock is released in onVisitSyncComplete
         * or onVisitSyncError.
         */
        uploadVisitReports(context)
                .concatWith(uploadPendingVisitCosts(context))
                .concatWith(uploadPendingPictures(context))
                .concatWith(fetchChangedVisits(context).map(t -> saveRecords((Job[]) t)))
                .concatWith(fetchChangedTables(context))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        result -> acknowledgeUpload((Boolean) result),
                        e -> onVisitSyncError((Throwable) e),
                        () -> onVisitSyncComplete(context));
    }

    /**
     * Releasing the lock here lets the next background or user sync start without waiting for the
     * three-minute expiry in isSyncLocked.
     */
    private static void onVisitSyncError(Throwable e) {
        unlockSync();
        Logger.errorWithTag(logTag + "::uploadVisits", "Visit sync failed");
        Logger.errorWithStack(e);
    }

    /**
     * Unlike onSyncComplete, this releases the lock and records "lastSyncTime" without reloading
     * cost summaries.
     */
    private static void onVisitSyncComplete(Context context) {
        unlockSync();
        Logger.infoWithTag(logTag + "::uploadVisits", "Sync complete");
        LockerStore.getInstance().setLong("lastSyncTime", System.currentTimeMillis(), context);
    }

    private static void acknowledgeUpload(Boolean result) {

    }

    /**
     * Synchronized so that concurrent first calls create only one client. The RxJava error handler
     * it installs is global to the process and replaces any handler set earlier.
     */
    public static synchronized SomaSyncManager getInstance() {
        if (instance == null) {
            instance = new SomaSyncManager();
            registerErrorHandler();
        }

        return instance;
    }

    private static void registerErrorHandler() {
        RxJavaPlugins.setErrorHandler(throwable -> SomaSyncManager.handleUndeliverable(throwable));
    }

    /**
     * RxJava routes errors here when they can no longer reach a subscriber, for example an
     * exception thrown after a stream was disposed. The wrapper is unwrapped first. Network and
     * interruption errors are dropped because cancelled blocking calls commonly produce them.
     * Null-pointer, illegal-argument and illegal-state errors go to the thread's uncaught handler
     * (or its thread group), which normally ends the app. Anything else is only logged.
     */
    private static void handleUndeliverable(Throwable throwable) {
        if (throwable instanceof UndeliverableException) {
            throwable = throwable.getCause();
        }

        if (throwable instanceof IOException) {
            // Network errors are ignored
            return;
        }

        if (throwable instanceof InterruptedException) {
            return;
        }

        if ((throwable instanceof NullPointerException) || (throwable instanceof IllegalArgumentException) ||
                (throwable instanceof IllegalStateException)) {
            /*
             * Passed on to the thread's uncaught exception handler
             */
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), throwable);
            return;
        }

        String message = throwable.getMessage() != null ? throwable.getMessage() :
                "Undeliverable exception's message is null";
        Logger.info(message);
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network.
     * Because a network that is still connecting counts as online, a request can still fail with
     * an IOException after this check passes.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;

        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The query is "q" set to UploadType.nameFor(costSummary), which is "UploadVisitCosts". A null
     * URL becomes "", and OkHttp's Request.Builder rejects it with an IllegalArgumentException,
     * which uploadPayload catches and reports through onError.
     */
    private Observable uploadVisitCosts(Context context, VisitUploadBuilder ub) {
        String costUploadUrl = buildUrl(BASE_URL, new String[]{"q", UploadType.nameFor(DbTable.costSummary)});

        if (costUploadUrl == null) {
            costUploadUrl = "";
        }

        return uploadPayloadAsync(context, costUploadUrl, ub.getCostsUploadJson());
    }

    /**
     * typeIds and recordIds are always sent empty, so callers in fetchChangedTables that have
     * specific ids still send this same request.
     */
    private Observable fetchJobTypes(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.JobTypes.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.typeIds.name();
        args[5] = "";
        args[6] = RequestParam.recordIds.name();
        args[7] = "";

        return requestJson(args, RequestType.JobTypes, context);
    }

    /**
     * Sends only an empty recordIds, so every call sends the same request.
     */
    private Observable fetchJobAttributePickLists(Context context) {
        String[] args = new String[6];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.JobAttributePickListItems.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";

        return requestJson(args, RequestType.JobAttributePickListItems, context);
    }

    /**
     * Unlike the other ById fetches, this one goes through requestObservable and fetchJobLabour,
     * which store only the jobLabour and jobLabourTiming arrays of the response.
     * fetchChangedTables uses it for pending jobLabourUsed ids. It also keeps the visit table's
     * last sync date as dateChanged rather than 0.
     */
    private Observable fetchVisitsByIds(Context context, Integer[] ids) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Visits.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = joinIds(ids);
        args[6] = RequestParam.dateChanged.name();
        args[7] = "" + DbTable.visit.getLastSyncDate(context);

        return requestObservable(args, RequestType.Visits, context);
    }

    /**
     * The caller supplies the token, and dateChanged is "0" rather than the stored sync date. The
     * response is stored through requestJson's generic path, so the stream emits a Boolean.
     */
    public Observable fetchVisitsByIdsForTeam(Context context, Integer[] ids, String token) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Visits.name();
        args[2] = RequestParam.token.name();
        args[3] = token;
        args[4] = RequestParam.recordIds.name();
        args[5] = joinIds(ids);
        args[6] = RequestParam.dateChanged.name();
        args[7] = "0";

        return requestJson(args, RequestType.Visits, context);
    }

    /**
     * The lock is taken as soon as this method returns a stream, but the work starts only on
     * subscription, so callers must subscribe. The lock is released only by the completion or
     * error hooks below, or by isSyncLocked once it is three minutes old. Compared with the visit
     * sync, this also fetches visit costs before the changed tables, and its completion reloads
     * the cost summaries. When the lock is held or the device is offline, it returns an error
     * stream without touching the lock.
     */
    public Observable<Boolean> startUserSync(Context context) {

        if (isSyncLocked(context) || !isOnline(context)) {
            return Observable.error(new Exception("already syncing or device offline"));
        }

        Logger.info("Starting sync requested by user");

        lockSync();

        return uploadVisitReports(context)
                .concatWith(uploadPendingVisitCosts(context))
                .concatWith(uploadPendingPictures(context))
                .concatWith(fetchChangedVisits(context).map(t -> saveRecords((Job[]) t)))
                .concatWith(fetchVisitCosts(context))
                .concatWith(fetchChangedTables(context))
                .subscribeOn(Schedulers.io())
                .doOnError(e -> onSyncError((Throwable) e))
                .doOnComplete(() -> onSyncComplete(context));
    }

    /**
     * Releases the lock so that a failed user sync doesn't block the next sync attempt.
     */
    private static void onSyncError(Throwable e) {
        unlockSync();
        Logger.error("Error while trying to sync");
        Logger.errorWithStack(e);
    }

    /**
     * The URL is built immediately; Observable.defer runs fetchJobLabour again for each
     * subscription, so each subscriber triggers its own request.
     */
    private Observable requestObservable(String[] args, RequestType requestType, Context context) {
        String requestURL = buildUrl(BASE_URL, args);

        return Observable.defer(() -> fetchJobLabour(requestURL, args, context, requestType));
    }

    /**
     * Emits exactly one Boolean and then completes: false when the URL is null or the device is
     * offline, true once the response has been handled. An IOException is delivered through
     * onError. Any other exception thrown from performRequest is caught by Observable.create and
     * delivered through onError as well.
     */
    private Observable requestJson(String[] args, RequestType requestType, Context context) {
        String requestURL = buildUrl(args);

        return Observable.create(value -> performRequest(requestType, requestURL, context, value));
    }

    /**
     * Returns null when the photo file is missing or its upload URL can't be built. Photos whose
     * kind is costItem (receipts) take their query from toReceiptUploadParams; all others take it
     * from toUploadParams.
     */
    private Request buildPictureRequest(VisitPhoto picture) {
        File imageFile = new File(picture.path);

        if (!imageFile.exists()) {
            Logger.warn("Image file does not exist ->" + imageFile.getName());
            return null;
        }

        // Integer division truncates the size, so a file of 1536 bytes is logged as 1KB.
        long imageFileSizeInKb = imageFile.length() / 1024;
        Logger.infoWithTag(logTag, "Photo file size: " + imageFileSizeInKb + "KB");

        RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpg"), imageFile);

        if (picture.kind == DbTable.costItem) {
            String baseImageUpldAddr = buildUrl(BASE_URL, picture.toReceiptUploadParams());
            return baseImageUpldAddr != null
                    ? new Request.Builder().url(baseImageUpldAddr).post(imageBody).build()
                    : null;
        } else {
            String baseImageUpldAddr = buildUrl(BASE_URL, picture.toUploadParams());
            return baseImageUpldAddr != null
                    ? new Request.Builder().url(baseImageUpldAddr).post(imageBody).build()
                    : null;
        }
    }

    private Request buildGetRequest(String url) {
        return new Request.Builder().url(url).get().build();
    }

    /**
     * Posts the given string as UTF-8 JSON.
     */
    private Request buildUploadRequest(String url, String uploadImageJson) {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, uploadImageJson);

        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * The URL is resolved against BASE_URL the same way as in resolveUrl. A non-success status or
     * a missing body is recorded and thrown, and no file is created in that case. The response is
     * closed in every case.
     */
    private void downloadFile(String url, File output) throws Exception {

        Request request = buildGetRequest(HttpUrl.parse(BASE_URL).resolve(url).toString());

        final Response response = httpClient.newCall(request).execute();
        try {
            ResponseBody fileBody = response.body();

            if (response.isSuccessful() && fileBody != null) {
                // createNewFile returns false when the file already exists; that is only recorded,
                // and the sink below still writes to the path.
                boolean isCreated = output.createNewFile();
                if (!isCreated) {
                    Exception ex = new Exception("Failed to create file at " + output.getAbsolutePath());
                    Logger.recordNonFatal(ex);
                }

                BufferedSink sink = Okio.buffer(Okio.sink(output));
                // The flag tells a normal finish apart from an exception during the write. A
                // partly written file is deleted because loadFile treats any existing file as a
                // finished download.
                boolean written = false;
                try {
                    sink.writeAll(fileBody.source());
                    sink.close();
                    written = true;
                } finally {
                    if (!written) {
                        try {
                            sink.close();
                        } catch (IOException ignored) {
                        }
                        output.delete();
                    }
                }
            } else {
                final String errorMsg = "Failed to download User Guide PDF file";
                final Exception ex = new Exception(errorMsg);
                Logger.recordNonFatal(ex);
                throw ex;
            }
        } finally {
            response.close();
        }
    }

    /**
     * Null URL or offline emits false and then completes, instead of an error, so the stages after
     * it in a sync chain still run. An empty body counts as success. Only an IOException becomes
     * onError. The isDisposed checks come before each emission because the blocking call may
     * outlive a cancelled subscription.
     */
    private void performRequest(RequestType requestType, String requestURL, Context context,
                                ObservableEmitter emitter) {

        final long startRequest = System.currentTimeMillis();
        Logger.debugWithTag("req_", requestType.name() + " -> starting ....");

        if (requestURL == null || !isOnline(context)) {
            if (!emitter.isDisposed()) {
                emitter.onNext(false);
            }
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
            return;
        }

        try {
            final Response response = executeRequest(requestURL, requestType, startRequest);
            final ResponseBody body = response.body();
            if (body == null) {
                Logger.warn("Empty response body for " + requestType);
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
                return;
            } else {
                // ResponseBody.string reads the whole body into memory and closes it, which also
                // releases the connection.
                final String bodyText = body.string();
                // The logged URL has its query stripped by withoutQuery, but the full response
                // body is still logged at debug level.
                Logger.debug("Response body for request to " + withoutQuery(requestURL) + ": " + bodyText);
                SyncProcessor.handleSyncData(bodyText, requestType, context);
            }
        } catch (IOException e) {
            httpClient.connectionPool().evictAll();
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
            return;
        }

        if (!emitter.isDisposed()) {
            emitter.onNext(true);
        }
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Runs the call synchronously on the current thread. The logged time counts from the caller's
     * startRequest, so a start of 1000 ms and a finish of 2500 ms log as 1.5 seconds.
     */
    private Response executeRequest(String requestURL, RequestType requestType, long startRequest) throws IOException {

        Logger.info("Initiating request for " + requestType + ": " + withoutQuery(requestURL));

        Request request = buildGetRequest(requestURL);

        Response response = httpClient.newCall(request).execute();

        final long finishRequest = System.currentTimeMillis();

        Logger.debugWithTag("req_", requestType.name() + " -> downloaded in " + ((double) (finishRequest - startRequest)) / 1000);

        return response;
    }

    /**
     * Strips the query, which carries the session token, from a URL before it is logged.
     */
    private static String withoutQuery(String url) {
        // For example, "/app/?q=Visits&token=x" becomes "/app/", and a URL without '?' is returned
        // unchanged.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * A supplicant state of COMPLETED means the device has finished associating and authenticating
     * with the access point; an IP address may still be missing.
     */
    private boolean isWifiConnected(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = null;

        if (wm != null) {
            wi = wm.getConnectionInfo();
        }

        return (wi != null && wi.getSupplicantState() == SupplicantState.COMPLETED);
    }

    /**
     * The checks run in order: null photo, then the no-access report, then the file check, then
     * the request, connectivity and Wi-Fi-only checks. A missing file also deletes the photo's
     * record, so it isn't retried. A null request, being offline, or Wi-Fi-only mode without Wi-Fi
     * each log a message and fall through to false with the record kept for a later sync. Only a
     * successful upload deletes the record and emits true. Exceptions come out as an error stream,
     * which in uploadPendingPictures' concat stops the remaining uploads.
     */
    private ObservableSource uploadPicture(VisitPhoto picture, Context context) {
        try {
            if (picture == null) {
                return Observable.error(new Exception("picture is null"));
            }

            long visitId = picture.getParentId();

            // When NoAccessReports.hasAccessReport is true for the photo's parent visit, the photo
            // stays pending and false is emitted without any network call.
            if (NoAccessReports.hasAccessReport(context, visitId)) {
                Logger.infoWithTag(logTag, "skip uploading file " + picture.getFileName()
                        + " because no access report for visit " + visitId + " has not been uploaded");
                return Observable.just(false);
            }

            // The request is built before the file check, so buildPictureRequest logs its own
            // warning first when the file is missing.
            Request imageUploadRequest = buildPictureRequest(picture);

            if (!PhotoDao.isFilePresent(context, picture)) {
                final String errorMsg = "file " + picture.getFileName() + " does not exist deleting";
                Logger.warnWithTag(logTag, errorMsg);
                PhotoDao.deletePhoto(context, picture);
                return Observable.just(false);
            } else if (imageUploadRequest == null) {
                Logger.warn("Picture upload is null");
            } else if (!isOnline(context)) {
                final String message = "Picture upload skipped: Device is not online";
                Logger.info(message);
            } else if (VisitRepository.isWifiOnly() && !isWifiConnected(context)) {
                final String message = "Picture upload skipped: WiFi not connected";
                Logger.info(message);
            } else {
                Response response = httpClient.newCall(imageUploadRequest).execute();

                ResponseBody body = response.body();
                if (body == null) {
                    return Observable.just(false);
                }

                final String responseBody = body.string();

                // Both an HTTP success status and a non-null result from parseSuccessResponse are
                // required. Any other response leaves the photo pending and reaches the false at
                // the end of the method.
                if (response.isSuccessful() && ResponseParser.parseSuccessResponse(responseBody) != null) {
                    PhotoDao.deletePhoto(context, picture);
                    return Observable.just(true);
                }
            }
        } catch (Exception e) {
            httpClient.connectionPool().evictAll();
            return Observable.error(e);
        }

        return Observable.just(false);
    }

    /**
     * The URL, including the username, password and the app's version code, is built when this
     * method is called. Observable.defer makes the network call happen at each subscription.
     */
    public Observable<Boolean> login(String name, String password, Context context) {
        String[] args = new String[8];
        args[0] = RequestParam.q.name();
        args[1] = RequestType.Login.name();
        args[2] = RequestParam.username.name();
        args[3] = name;
        args[4] = RequestParam.password.name();
        args[5] = password;
        args[6] = RequestParam.version.name();
        args[7] = "" + getAppVersionCode(context);
        String loginRequestURL = buildUrl(BASE_URL, args);
        return Observable.defer(() -> handleLogin(context, loginRequestURL, name));
    }

    /**
     * Sends the current token with the LoginRefresh request type; the call runs in
     * handleLoginRefresh on subscription.
     */
    public Observable<Boolean> loginRefresh(Context context) {
        String[] args = new String[4];
        args[0] = RequestParam.q.name();
        args[1] = RequestType.LoginRefresh.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        String loginRefreshURL = buildUrl(BASE_URL, args);
        return Observable.defer(() -> handleLoginRefresh(context, loginRefreshURL));
    }

    /**
     * Offline or a null URL emits false, and an empty body emits true without storing anything. A
     * body that ResponseParser can parse is passed to SyncProcessor.insertReferenceData and emits
     * true; an unparseable body becomes an error.
     */
    private ObservableSource handleLoginRefresh(Context context, String loginRequestURL) {
        try {
            if (!isOnline(context) || null == loginRequestURL) {
                Logger.debugWithTag(logTag, "is offline");
                return Observable.just(false);
            }

            Request request = buildGetRequest(loginRequestURL);
            Response response = httpClient.newCall(request).execute();

            ResponseBody body = response.body();
            if (body == null) {
                return Observable.just(true);
            }

            String jsonData = body.string();

            JSONObject parsedResponse = ResponseParser.parseJson(jsonData);

            if (null != parsedResponse) {
                SyncProcessor.insertReferenceData(parsedResponse, context);
                return Observable.just(true);
            } else {
                return Observable.error(new Exception("server response invalid"));
            }
        } catch (Exception rEx) {
            httpClient.connectionPool().evictAll();
            return Observable.error(rEx);
        }
    }


    /**
     * The body is parsed twice. Gson maps it to APIResult to detect a server error message, which
     * becomes the error the stream emits. Then it is parsed as a JSONObject for
     * SyncProcessor.handleLogin. If that second parse returns null, the stream still emits true
     * with nothing stored. Exceptions other than IOException propagate out of the defer supplier,
     * and Observable.defer delivers them as errors.
     */
    private ObservableSource handleLogin(Context context, String loginRequestURL, String username) {
        final long startRequest = System.currentTimeMillis();

        if (!isOnline(context) || null == loginRequestURL) {
            Logger.debugWithTag(logTag, "is offline");
            return Observable.just(false);
        }

        try {
            final Response response = httpClient.newCall(buildGetRequest(loginRequestURL)).execute();
            final Gson gson = new GsonBuilder().create();
            final ResponseBody body = response.body();
            if (body == null) {
                return Observable.just(false);
            }

            final String bodyText = body.string();

            final long finishRequest = System.currentTimeMillis();
            final double time = ((double) (finishRequest - startRequest));
            String message = RequestType.Login.name() + " -> downloaded in " + time / 1000;
            Logger.debugWithTag("req_", message);

            APIResult apiResult = gson.fromJson(bodyText, APIResult.class);
            if (apiResult.error != null && apiResult.error.ErrorMsg != null) {
                Exception ex = new Exception(apiResult.error.ErrorMsg);
                return Observable.error(ex);
            }

            JSONObject jsonObj = ResponseParser.parseJson(bodyText);

            if (jsonObj != null) {
                SyncProcessor.handleLogin(jsonObj, username, context);
            }

            return Observable.just(true);
        } catch (IOException e) {
            return Observable.error(e);
        }
    }

    /**
     * The pending photos are read when this method runs. Observable.concat uploads them one at a
     * time in array order, and uploadPictureAsync defers each upload so its file and connectivity
     * checks happen just before that upload.
     */
    private Observable uploadPendingPictures(Context context) {
        VisitPhoto[] photos = PhotoDao.getPendingUploads(context);

        List<Observable<?>> uploadRequests = new ArrayList<>();

        for (VisitPhoto picture : photos) {
            uploadRequests.add(uploadPictureAsync(context, picture));
        }

        if (uploadRequests.isEmpty()) {
            return Observable.just(true);
        } else {
            return Observable.concat(uploadRequests);
        }
    }

    /**
     * Emits exactly one Job[] and then completes, or emits an error. The array is empty when the
     * URL is null, the device is offline, the body is missing or no ids changed. Otherwise it
     * holds the changed visits reloaded from the database after SyncProcessor has stored them.
     */
    private void fetchChangedVisitsAndStore(String requestURL, String[] args, Context context, RequestType requestType,
                                            ObservableEmitter emitter) {
        try {
            if (null == requestURL) {
                Logger.warn("RequestManager URL is null from request JobLabourUsed with args " + TextUtils.join(",", args));
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Job[0]);
                }
            } else if (isOnline(context)) {
                final long startRequest = System.currentTimeMillis();

                Logger.info("Fetching changed visits: " + withoutQuery(requestURL));

                // Build the request and execute the requests
                final Request request = buildGetRequest(requestURL);
                final Response response = httpClient.newCall(request).execute();

                final ResponseBody body = response.body();
                if (body == null) {
                    Logger.warn("No data returned");
                    emitter.onNext(new Job[0]);
                } else {
                    final String bodyText = body.string();
                    final long finishRequest = System.currentTimeMillis();

                    Logger.debugWithTag("req_", requestType.name() + " -> downloaded in " + ((double) (finishRequest - startRequest)) / 1000);
                    Logger.debug("Response body for request to " + withoutQuery(requestURL) + ": " + bodyText);

                    Integer[] changedIds = SyncProcessor.handleSyncData(bodyText, requestType, context);

                    boolean visits = changedIds.length > 0;
                    if (visits) {
                        // Draft visits are added to the repository before the changed visits are
                        // reloaded from the database.
                        VisitRepository.getInstance().addDraftVisits(context);
                        Job[] jobs = VisitQueries.getVisitsByIds(context, changedIds);

                        Set<Integer> refreshedIds = new HashSet<>();

                        for (Job j : jobs) {
                            refreshedIds.add(j.getVisitId());
                        }

                        Set<Integer> removedIds = new HashSet<>();

                        // An id the server reported as changed but the database no longer returns
                        // is treated as removed. For example, changedIds {4, 5, 6} with visits 4
                        // and 6 found give removedIds {5}, which is then dropped from
                        // VisitRepository.
                        for (Integer requestedId : changedIds) {
                            if (!refreshedIds.contains(requestedId)) {
                                removedIds.add(requestedId);
                            }
                        }

                        VisitRepository.getInstance().removeVisitsByIds(removedIds);

                        if (!emitter.isDisposed()) {
                            emitter.onNext(jobs);
                        }
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(new Job[0]);
                        }
                    }
                }
            } else {
                final String message = "Skipping request, device is offline";
                Logger.info(message);

                if (!emitter.isDisposed()) {
                    emitter.onNext(new Job[0]);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from parsing or database writes, evicts pooled
            // connections and ends the stream with onError, skipping onComplete.
            httpClient.connectionPool().evictAll();
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
            return;
        }

        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Fetches the job labour and job labour timings of the requested visits and stores them.
     */
    private ObservableSource fetchJobLabour(String requestURL, String[] args, Context context, RequestType requestType) {
        // A null URL, being offline or an empty body all emit false. Any other response emits
        // true, even when parseSuccessResponse rejects it and nothing is stored.
        if (requestURL == null) {
            Logger.warn("RequestManager URL is null from request JobLabourUsed with args " +
                    TextUtils.join(",", args));
            return Observable.just(false);
        }

        try {
            if (!isOnline(context)) {
                final String message = "Skipping request, device is offline";
                Logger.info(message);
                return Observable.just(false);
            } else {
                final long startRequest = System.currentTimeMillis();
                final Request request = buildGetRequest(requestURL);
                final Response response = httpClient.newCall(request).execute();

                final ResponseBody body = response.body();
                if (body == null) {
                    return Observable.just(false);
                }

                final String bodyText = body.string();
                JSONObject responseJson = ResponseParser.parseSuccessResponse(bodyText);
                if (responseJson != null) {
                    // Missing keys are skipped one by one, so a response with only jobLabour still
                    // stores the labour rows without timings.
                    JSONObject data = responseJson.optJSONObject(ResponseKey.Data.name());
                    if (data != null) {
                        JSONArray jobLabour = data.optJSONArray(ResponseKey.jobLabour.name());
                        if (jobLabour != null) {
                            JobDbWriter.saveJobLabourUsed(jobLabour, context);
                        }
                        JSONArray timings = data.optJSONArray(ResponseKey.jobLabourTiming.name());
                        if (timings != null) {
                            JobDbWriter.saveJobLabourUsedTimings(timings, context);
                        }
                    }
                }

                final long finishRequest = System.currentTimeMillis();

                Logger.debugWithTag("req_", requestType.name() + " -> downloaded in " + ((double)
                        (finishRequest - startRequest)) / 1000);
            }

            return Observable.just(true);
        } catch (Exception e) {
            httpClient.connectionPool().evictAll();
            return Observable.error(e);
        }
    }

    /**
     * The stream never emits an error: offline, a null URL, an empty body and any exception all
     * emit 0, so a 0 can't be told apart from a failed check.
     */
    public Observable<Integer> getServerVersion(Context context) {
        String[] args = new String[4];
        args[0] = RequestParam.q.name();
        args[1] = RequestType.Version.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        final String versionRequestURL = buildUrl(BASE_URL, args);

        return Observable.defer(() -> fetchServerVersion(context, versionRequestURL));

    }

    private ObservableSource fetchServerVersion(Context context, String versionRequestURL) {

        try {
            if (!isOnline(context) || null == versionRequestURL) {
                Logger.debugWithTag(logTag, "is offline");
                return Observable.just(0);
            }
            final Request request = buildGetRequest(versionRequestURL);
            final Response response = httpClient.newCall(request).execute();

            final ResponseBody body = response.body();
            if (body == null) {
                return Observable.just(0);
            }

            final String bodyText = body.string();

            final JSONObject parsedResponse = ResponseParser.parseJson(bodyText);

            int version = 0;
            if (parsedResponse != null) {
                // A response without a "Data" object makes data.optInt throw, which the catch
                // below turns into 0 without storing either setting. With Data present,
                // "latest_Version" and "web_entry" are written to LockerStore, where
                // isWebEntryEnabled reads the latter.
                JSONObject data = parsedResponse.optJSONObject("Data");
                version = data.optInt("Version", 0);
                LockerStore.getInstance().setInt("latest_Version", version, context);
                LockerStore.getInstance().setInt("web_entry", data.optInt("WebEntry", 0), context);
            }
            return Observable.just(version);
        } catch (Exception rEx) {
            httpClient.connectionPool().evictAll();
            return Observable.just(0);
        }
    }

    /**
     * visitids carries the string of visit ids that VisitQueries.getVisitIds builds from local
     * data, and it is read when this method runs.
     */
    private Observable fetchStaff(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Staff.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";
        args[6] = RequestParam.visitids.name();
        args[7] = VisitQueries.getVisitIds(context);

        return requestJson(args, RequestType.Staff, context);
    }

    /**
     * recordIds carries the pending staff ids joined by commas, and visitids is sent empty.
     */
    private Observable fetchStaffByIds(Context context, Integer[] ids) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Staff.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = joinIds(ids);
        args[6] = RequestParam.visitids.name();
        args[7] = "";

        return requestJson(args, RequestType.Staff, context);
    }

    /**
     * Incremental fetch: dateChanged is the client table's last sync date and recordIds is empty.
     */
    private Observable fetchClients(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Clients.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";
        args[6] = RequestParam.dateChanged.name();
        args[7] = DbTable.client.getLastSyncDate(context) + "";


        return requestJson(args, RequestType.Clients, context);
    }

    /**
     * Requests the given ids with dateChanged "0" rather than the stored sync date; the other ById
     * fetches below follow the same pattern.
     */
    private Observable fetchClientsByIds(Context context, Integer[] ids) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Clients.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = joinIds(ids);
        args[6] = RequestParam.dateChanged.name();
        args[7] = "0";

        return requestJson(args, RequestType.Clients, context);
    }

    /**
     * Incremental fetch keyed on the client-contract table's last sync date.
     */
    private Observable fetchClientContracts(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.ClientContracts.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";
        args[6] = RequestParam.dateChanged.name();
        args[7] = DbTable.clientContract.getLastSyncDate(context) + "";

        return requestJson(args, RequestType.ClientContracts, context);
    }

    private Observable fetchClientContractsByIds(Context context, Integer[] ids) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.ClientContracts.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = joinIds(ids);
        args[6] = RequestParam.dateChanged.name();
        args[7] = "0";

        return requestJson(args, RequestType.ClientContracts, context);
    }

    /**
     * Incremental fetch keyed on the site table's last sync date.
     */
    private Observable fetchSites(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Sites.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";
        args[6] = RequestParam.dateChanged.name();
        args[7] = DbTable.site.getLastSyncDate(context) + "";

        return requestJson(args, RequestType.Sites, context);
    }

    private Observable fetchSitesByIds(Context context, Integer[] ids) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.Sites.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = joinIds(ids);
        args[6] = RequestParam.dateChanged.name();
        args[7] = "0";

        return requestJson(args, RequestType.Sites, context);
    }

    /**
     * Incremental fetch keyed on the site-contract table's last sync date.
     */
    private Observable fetchSiteContracts(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.SiteContracts.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = "";
        args[6] = RequestParam.dateChanged.name();
        args[7] = DbTable.siteContract.getLastSyncDate(context) + "";

        return requestJson(args, RequestType.SiteContracts, context);
    }

    private Observable fetchSiteContractsByIds(Context context, Integer[] ids) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.SiteContracts.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.recordIds.name();
        args[5] = joinIds(ids);
        args[6] = RequestParam.dateChanged.name();
        args[7] = "0";

        return requestJson(args, RequestType.SiteContracts, context);
    }

    /**
     * Like fetchJobTypes, it sends empty typeIds and recordIds.
     */
    private Observable fetchPickListItems(Context context) {
        String[] args = new String[8];

        args[0] = RequestParam.q.name();
        args[1] = RequestType.PickListItems.name();
        args[2] = RequestParam.token.name();
        args[3] = TokenManager.getToken(context);
        args[4] = RequestParam.typeIds.name();
        args[5] = "";
        args[6] = RequestParam.recordIds.name();
        args[7] = "";

        return requestJson(args, RequestType.PickListItems, context);
    }

    /**
     * A comma goes before each value after the first, so [3, 7, 9] gives "3,7,9", a single id
     * gives just that id, and an empty array gives "". A null element is appended as "null".
     */
    private String joinIds(Integer[] ids) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Integer id : ids) {
            if (sb.length() > 0 && (ids.length != i)) {
                sb.append(",");
            }

            sb.append(id);
            ++i;
        }
        return sb.toString();
    }

    /**
     * Deferring makes the photo's checks and upload happen when the concat reaches this photo, not
     * while the list of uploads is being built.
     */
    private Observable uploadPictureAsync(Context context, VisitPhoto picture) {
        return Observable.defer(() -> uploadPicture(picture, context));
    }

    /**
     * The payload is built by the caller before this stream exists; the POST happens on each
     * subscription.
     */
    private Observable uploadPayloadAsync(Context context, String url, String input) {
        return Observable.create(value -> uploadPayload(input, context, url, value));
    }

    /**
     * An empty JSON array "[]" means there is nothing to send, so it emits true without a request.
     * An empty payload or being offline emits false. Both complete normally so the chain
     * continues. An empty response body counts as success. A parsed body is passed to
     * SyncProcessor.processUploadResponse, and any exception, including a null payload or a
     * rejected URL, evicts the pool and ends with onError.
     */
    private void uploadPayload(String payload, Context context, String postURL, ObservableEmitter emitter) {

        try {
            if (payload.equalsIgnoreCase("[]")) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
                return;
            }

            if (payload.isEmpty() || !isOnline(context)) {
                Logger.debugWithTag(logTag, "is offline or payload empty");
                if (!emitter.isDisposed()) {
                    emitter.onNext(false);
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
                return;
            }

            Logger.info("Sending " + payload.length() + " byte upload to " + postURL);
            Logger.debug("Payload: " + payload);
            final Request request = buildUploadRequest(postURL, payload);
            Response response = httpClient.newCall(request).execute();

            final ResponseBody body = response.body();
            if (body == null) {
                final String message = "Upload response empty";
                Logger.warn(message);
                if (!emitter.isDisposed()) {
                    emitter.onNext(true);
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
                return;
            }

            final String bodyText = body.string();
            Logger.debug("Upload response (URL was " + postURL + "): " + bodyText);

            // The records returned by the server are passed to
            // SyncProcessor.processUploadResponse, which applies them to the local data.
            JSONObject idResults = ResponseParser.parseRecords(bodyText);

            SyncProcessor.processUploadResponse(context, idResults);

            if (!emitter.isDisposed()) {
                emitter.onNext(true);
            }
        } catch (Exception e) {
            httpClient.connectionPool().evictAll();
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
            return;
        }

        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Returns the URL constructed from the base URL and the arguments.
     *
     * @param args The ordered array of <code>String</code> arguments.
     * @return A valid URL if the base URL is valid and <code>args.length</code> is
     * an even number - <code>null</code> otherwise.
     */
    private String buildUrl(String[] args) {
        // Arguments pair up as name, value, name, value. For example {"q", "Visits", "token",
        // "abc"} adds "?q=Visits&token=abc" to the base URL, and HttpUrl percent-encodes each name
        // and value. An odd-length array gives null.
        if ((args.length % 2 != 0) || HttpUrl.parse(BASE_URL) == null) {
            return null;
        }

        HttpUrl url = HttpUrl.parse(BASE_URL);

        if (url == null) {
            return null;
        }

        HttpUrl.Builder builder = url.newBuilder();

        for (int i = 0; i < args.length; i += 2) {
            builder.addQueryParameter(args[i], args[i + 1]);
        }

        return builder.build().toString();
    }

    /**
     * Same construction as the one-argument overload, on the given base instead of BASE_URL; an
     * odd-length array or an unparseable base gives null.
     */
    private String buildUrl(String baseUrl, String[] args) {
        if ((args.length % 2 != 0) || HttpUrl.parse(baseUrl) == null) {
            return null;
        }

        HttpUrl url = HttpUrl.parse(baseUrl);

        if (url == null) {
            return null;
        }

        HttpUrl.Builder builder = url.newBuilder();

        for (int i = 0; i < args.length; i += 2) {
            builder.addQueryParameter(args[i], args[i + 1]);
        }

        return builder.build().toString();
    }

    /**
     * Calling this can release the lock as a side effect. A lock whose newest timestamp (stored
     * "lastSyncTime" or lockedAt) is more than 180000 ms old counts as stale. For example, with
     * lockedAt 1,000,000, a check at 1,200,000 finds 1,180,000 < 1,200,000 and unlocks, while a
     * check at 1,100,000 leaves the lock held.
     */
    public boolean isSyncLocked(Context context) {
        long lastSync = Math.max(LockerStore.getInstance().getLong("lastSyncTime", context), lockedAt);

        if (SyncLock.isLocked()) {
            if (lastSync + (1000 * 60 * 3) < System.currentTimeMillis()) {
                Logger.debugWithTag(logTag, "__ lastSync + (1000 * 60 * 3)"
                        + "(" + (lastSync + (1000 * 60 * 3)) + ") \n"
                        + " < System.currentTimeMillis()"
                        + "(" + System.currentTimeMillis() + ")");
                Logger.debugWithTag(logTag, " __ unlocking");
                SyncLock.setLocked(false);
                return false;
            }
        }

        return SyncLock.isLocked();
    }

    /**
     * The query is "q" set to "UploadVisits". The visit's JSON is built from VisitUploadBuilder
     * here, when the chain is assembled, not at subscription.
     */
    private Observable uploadVisitReport(Context context, int changedVisitId, VisitUploadBuilder ub) {
        String jobReportUploadUrl = buildUrl(BASE_URL, new String[]{"q", UploadType.nameFor(DbTable.visitReport)});

        if (jobReportUploadUrl == null) {
            jobReportUploadUrl = "";
        }

        String payload = ub.getVisitUploadJson(changedVisitId);

        return uploadPayloadAsync(context, jobReportUploadUrl, payload);
    }

    /**
     * Hands the refreshed visits to VisitRepository.sortVisits and always returns true, so this
     * stage emits a Boolean like the other stages in the chain.
     */
    private static Boolean saveRecords(Job[] visits) {
        VisitRepository.getInstance().sortVisits(visits);
        return true;
    }

    private static void acknowledgeSync(Boolean result) {

    }

    private static void saveRecordsFromResult(Notification value) {
        VisitRepository.getInstance().sortVisits((Job[]) value.getValue());
    }

    /**
     * Releases the lock and records "lastSyncTime", which also restarts the three-minute expiry
     * window used by isSyncLocked.
     */
    private static void onFullSyncComplete(Context context) {
        unlockSync();
        LockerStore.getInstance().setLong("lastSyncTime", System.currentTimeMillis(), context);
    }

    private static void emitOfflineError(ObservableEmitter emitter) {
        emitter.onError(new Exception("device is offline"));
    }

    /**
     * Operators apply left to right. fetchStaff starts after fetchVisits completes, while every
     * mergeWith source is subscribed together with that pair. fetchVisitCosts runs only after all
     * of them finish. The lock is taken before the stream is returned, and offline returns an
     * error stream without taking it.
     */
    public Observable<Boolean> startFullSync(Context context) {
        if (!isOnline(context)) {
            return Observable.create(emitter -> emitOfflineError(emitter));
        }

        lockSync();

        return fetchVisits(context)
                .concatWith(fetchStaff(context))
                .mergeWith(fetchClientContracts(context))
                .mergeWith(fetchClients(context))
                .mergeWith(fetchSites(context))
                .mergeWith(fetchSiteContracts(context))
                .mergeWith(fetchPickListItems(context))
                .mergeWith(fetchJobTypes(context))
                .mergeWith(fetchJobAttributePickLists(context))
                .mergeWith(PhotoDao.getUploadRequests(context))
                .concatWith(fetchVisitCosts(context))
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> onFullSyncComplete(context));
    }

    /**
     * Subscribes immediately and keeps no Disposable. This method doesn't take the lock itself,
     * but completion releases it; an error only logs and leaves the lock as it was.
     */
    public void startLoginSync(Context context) {
        if (isOnline(context)) {
            buildLoginSyncPublic(context).subscribe(
                    result -> acknowledgeSync(result),
                    e -> Logger.errorWithStack(e),
                    () -> unlockSync());
        }
    }

    /**
     * Whether starting a job may open the site's web entry page: the "web_entry" setting, stored
     * from the server's version data (its "WebEntry"), off unless it is 1.
     */
    public boolean isWebEntryEnabled(Context context) {
        return LockerStore.getInstance().getInt("web_entry", context) == 1;
    }

    /**
     * Returns 0 when the package lookup fails; login sends this number as its version parameter.
     */
    public int getAppVersionCode(Context context) {
        int v = 0;
        try {
            v = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithStack(e);
        }
        return v;
    }

    /**
     * The reference-data fetches and loginRefresh are merged, so they all start together. Photo
     * upload requests follow once they finish, then the changed tables. Each emitted value, true
     * or false, triggers a full reload in resetLocalData, so the reload runs once per emission.
     * The blocking calls run on the computation scheduler.
     */
    public Observable<Boolean> buildLoginSyncPublic(Context context) {
        return fetchPickListItems(context)
                .mergeWith(fetchJobTypes(context))
                .mergeWith(fetchJobAttributePickLists(context))
                .mergeWith(loginRefresh(context))
                .mergeWith(fetchClients(context))
                .mergeWith(fetchClientContracts(context))
                .mergeWith(fetchSites(context))
                .mergeWith(fetchSiteContracts(context))
                .mergeWith(fetchStaff(context))
                .concatWith(PhotoDao.getUploadRequests(context))
                .concatWith(fetchChangedTables(context))
                .subscribeOn(Schedulers.computation())
                .doOnNext(t -> resetLocalData(context, (Boolean) t));
    }

    /**
     * The Boolean is not read, so every emission reloads pick lists, master jobs, team members and
     * visits from the database.
     */
    private static void resetLocalData(Context context, Boolean t) {
        PickLists.reloadPickListItems(context);
        MasterJobs.loadMasterJobs(context);
        VisitRepository.getInstance().reloadTeamMembers(context);
        VisitRepository.getInstance().reloadVisits(context);
    }

    /**
     * Each constant's name is sent as the "q" value of an upload request.
     */
    private enum UploadType {
        UploadVisits,
        UploadJobs,
        UploadJobLabour,
        UploadJobLabourTimings,
        UploadJobAttributes,
        UploadWaste,
        UploadVisitCosts;

        static String nameFor(DbTable table) {
            return lookupName(table);
        }

        /**
         * Tables without a case map to "", which buildUrl then sends as an empty "q" value.
         */
        private static String lookupName(DbTable table) {
            UploadType type;
            switch (table) {
                case visitReport:
                    type = UploadVisits;
                    break;
                case jobReport:
                    type = UploadJobs;
                    break;
                case jobAttributeReport:
                    type = UploadJobAttributes;
                    break;
                case jobLabourUsed:
                    type = UploadJobLabour;
                    break;
                case jobLabourUsedTimings:
                    type = UploadJobLabourTimings;
                    break;
                case wasteUsed:
                    type = UploadWaste;
                    break;
                case costSummary:
                    type = UploadVisitCosts;
                    break;
                default:
                    return "";
            }
            return type.name();
        }
    }

    /**
     * Each constant's name() is a key read from server JSON; in this class only Data, jobLabour
     * and jobLabourTiming are read, in fetchJobLabour.
     */
    enum ResponseKey {
        DatePublished,
        Result,
        Records,
        TeamID,
        Token,
        PicklistTypes,
        VisitTypes,
        Operatives,
        visits,
        jobs,
        DeletedVisitIDs,
        jobAttributes,
        jobLabour,
        jobLabourTiming,
        operativesNonCompliant,
        personResponsibilities,
        waste,
        JobTypes,
        JobSubTypeAttributes,
        JobSubTypes,
        Data,
        visitCosts
    }
}
