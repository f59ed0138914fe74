/*
 * Builds the JSON text that the sync layer uploads for one visit, and for finalised cost
 * summaries, from the local SQLite database. For a visit, one large joined query returns a flat
 * result set with one row per combination of job, labour record, timing, attribute and
 * non-compliant operative. The builders walk this single cursor, grouping consecutive rows by id,
 * and each nested pass puts the cursor back on its start row so the next builder reads the same
 * row. Each visit or job is sent either in full or as an id with Changed set to 0, depending on
 * change flags and times. Costs use their own queries but the same ResultID, Token and Data
 * envelope.
 */
package app.jobsync;

import android.content.Context;
import android.database.Cursor;

import api.sync.SomaSyncManager;

import app.data.CostRepository.CostItemColumn;
import app.data.CostRepository.CostSummaryColumn;
import app.data.JobAttributeStore;
import app.data.JobAttributeStore.JobAttributeColumn;
import app.data.JobReportRepository;
import app.data.JobReportRepository.JobColumn;
import app.data.MaintDatabaseHelper;
import app.data.NoAccessReports;
import app.data.NoAccessReports.NoAccessColumn;
import app.data.VisitQueries;
import app.data.VisitQueries.VisitColumn;
import app.data.WasteUsedDao;
import app.database.table.DbTable;
import app.database.table.JobStatus;
import app.database.table.VisitStatus;
import app.lansatro.TokenManager;
import app.jobsync.VisitSync.VisitField;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import validation.JobValidator;
import validation.LabourTimingChecker;
import validation.VisitPostUploadNotifier;

/**
 * Holds only the Context given at construction. Each public method opens its own cursor and closes
 * it before returning, so an instance keeps no query state between calls.
 */
public final class VisitUploadBuilder {

  /**
   * Used only as the start of the log tag in buildVisitBase.
   */
  private static final String TAG = "e";

  /**
   * Selects the cost summaries waiting to be sent: rows both changed and finalised.
   * countFinalisedCosts counts the same condition, so the two must be kept in step.
   */
  private static final String costSummaryQuery =
      "SELECT ID, FINALISED, NO_COSTS FROM "
          + DbTable.costSummary.getTableName()
          + " WHERE CHANGED = 1 AND FINALISED = 1; ";

  /**
   * Joins the visit with its no-access report, waste, jobs, labour, timings, attributes and
   * non-compliant operatives. Columns from tables that share names such as ID and CHANGED get
   * prefixed aliases so the cursor can tell them apart. Only jobs with at least one labour-used
   * row and a TOKEN row for their team appear; a visit with none gives an empty cursor. Ordering
   * by job id keeps each job's rows together, which the skip helpers rely on.
   */
  private static final String visitQuery = "SELECT "
      + VisitQueries.VisitColumn.getSyncColumns() + ","
      + NoAccessReports.NoAccessColumn.selectList() + ","
      + WasteUsedDao.WasteColumn.joinedSelect() + ","
      + JobReportRepository.JobColumn.jobReportColumns() + ","
      + JobAttributeStore.JobAttributeColumn.syncSelectList()
      + "," + JobLabourUsedColumn.selectList()
      + "," + JobLabourUsedTimingColumn.selectList()
      + "," + NonCompliantOperativeColumn.selectList()
      + " ,TOKEN.TOKEN as TOKEN"
      + " FROM VISIT_REPORT"
      + " INNER JOIN VISIT ON VISIT_REPORT.ID = VISIT.ID"
      + " left join WASTE_USED on VISIT_REPORT.ID = WASTE_USED.RECORD_ID"
      + " left join NO_ACCESS_REPORT ON VISIT_REPORT.ID = NO_ACCESS_REPORT.VISIT_ID"
      + " LEFT JOIN JOB ON VISIT_REPORT.ID = JOB.VISIT_ID"
      + " INNER JOIN TOKEN ON JOB.TEAM_ID = TOKEN.ID"
      + " INNER JOIN JOB_REPORT on JOB.ID = JOB_REPORT.ID"
      + " LEFT JOIN JOB_LABOUR_USED ON JOB_LABOUR_USED.JOB_ID = JOB.ID"
      + " LEFT JOIN JOB_LABOUR_USED_TIMINGS ON JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = JOB_LABOUR_USED.ID"
      + " LEFT JOIN JOB_ATTRIBUTE ON JOB_ATTRIBUTE.JOB_ID = JOB.ID"
      + " LEFT JOIN JOB_ATTRIBUTE_REPORT ON JOB_ATTRIBUTE_REPORT.ID = JOB_ATTRIBUTE.ID"
      + " LEFT JOIN OPERATIVES_NON_COMPLIANT ON OPERATIVES_NON_COMPLIANT.JOB_ID = JOB.ID AND OPERATIVES_NON_COMPLIANT.VISIT_ID = VISIT.ID"
      + " WHERE VISIT_REPORT.ID = ?" + " AND JOB_LABOUR_USED.ID NOT NULL"
      + " Order by job_id, job_attribute.id;";
  /**
   * Used to reach the database helper, the app version code, the token store and the post-upload
   * checks.
   */
  private Context context;

  public VisitUploadBuilder(Context c) {
    this.context = c;
  }

  /**
   * Advances the cursor past every row that carries the current job id, leaving it on the first
   * row of the next job or after the last row. It returns without moving when the job id is null.
   * It relies on the query ordering by job id so that one job's rows are consecutive.
   */
  private void skipDuplicateJobRows(Cursor aCursor) {
    JobColumn jobIdColumn = JobColumn.ID;
    if (aCursor.isNull(aCursor.getColumnIndex(jobIdColumn.aliasName()))) {
      return;
    }
    int jobId = aCursor.getInt(aCursor.getColumnIndex(jobIdColumn.aliasName()));
    while (!aCursor.isAfterLast()) {
      jobIdColumn = JobColumn.ID;
      if (aCursor.isNull(aCursor.getColumnIndex(jobIdColumn.aliasName()))) {
        return;
      }
      // A different job id means the next job's block has begun; stopping here leaves that row for
      // buildJobs to read.
      if (aCursor.getInt(aCursor.getColumnIndex(jobIdColumn.aliasName())) != jobId) {
        return;
      }
      aCursor.moveToNext();
    }
  }

  /**
   * Moves forward at least one row, then keeps moving while the timing id stays the same. It stops
   * on a row whose timing id is null or different, or after the last row. The timing id is read
   * before moving, so the cursor must be on a valid row when this is called.
   */
  private void skipLabourTimingRows(Cursor aCursor) {
    int labourTimingID =
        aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedTimingColumn.ID.aliasName()));
    while (!aCursor.isAfterLast()) {
      // Moving before comparing guarantees progress; the do-while in buildLabourTimings depends on
      // this to reach a new row on each pass.
      aCursor.moveToNext();
      if (aCursor.isAfterLast()) {
        return;
      }
      JobLabourUsedTimingColumn labourUsedTimingColumn = JobLabourUsedTimingColumn.ID;
      if (aCursor.isNull(aCursor.getColumnIndex(labourUsedTimingColumn.aliasName()))) {
        return;
      }
      if (labourTimingID == aCursor.getInt(
          aCursor.getColumnIndex(labourUsedTimingColumn.aliasName()))) {
        continue;
      }
      return;
    }
  }

  /**
   * Follows the same pattern as skipLabourTimingRows but is keyed on the operative id. It always
   * advances at least one row and stops on a row whose operative id is null or different, or after
   * the last row.
   */
  private void skipOperativeRows(Cursor aCursor) {
    int operativeID =
        aCursor.getInt(aCursor.getColumnIndex(NonCompliantOperativeColumn.OPERATIVE_ID.aliasName()));
    while (!aCursor.isAfterLast()) {
      aCursor.moveToNext();
      if (aCursor.isAfterLast()) {
        return;
      }
      NonCompliantOperativeColumn operativeColumn = NonCompliantOperativeColumn.OPERATIVE_ID;
      if (aCursor.isNull(aCursor.getColumnIndex(operativeColumn.aliasName()))) {
        return;
      }
      if (operativeID == aCursor.getInt(aCursor.getColumnIndex(operativeColumn.aliasName()))) {
        continue;
      }
      return;
    }
  }

  /**
   * Builds the full visit object from the current row's visit and no-access columns. A
   * JSONException stops the filling of fields, but the partly built object is still returned.
   */
  private JSONObject buildChangedVisit(Cursor aCursor) {
    JSONObject visit = new JSONObject();
    try {
      // Version is the app's version code from the sync manager; the full and the stub visit forms
      // both carry it.
      visit.put(JsonKey.Version.name(), SomaSyncManager.getInstance().getAppVersionCode(context));
      int visitID = aCursor.getInt(aCursor.getColumnIndex(VisitColumn.ID.getAliasName()));
      visit.put(VisitField.VisitID.name(), visitID);

      // The Changed flag is set when either the visit or its no-access report carries a change.
      // For example, CHANGED 0 with reason id 3 gives 1, and CHANGED 1 with reason id 3 gives 2,
      // which the clamp below brings back to 1.
      int changed = aCursor.getInt(aCursor.getColumnIndex(VisitColumn.CHANGED.getAliasName()));
      int noAccessChanged = aCursor.getInt(
          aCursor.getColumnIndex(NoAccessReports.NoAccessColumn.NO_ACCESS_REASON_ID_PKL.alias()));

      if (noAccessChanged > 0) {
        changed += 1;
      }

      if (changed > 1) {
        changed = 1;
      }
      visit.put(VisitField.Changed.name(), changed);
      visit.put(VisitField.StartDate.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.START.name())));
      visit.put(VisitField.EndDate.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.END.name())));
      visit.put(VisitField.EndLatitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(VisitColumn.VISIT_END_LAT.name())));
      visit.put(VisitField.EndLongitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(VisitColumn.VISIT_END_LONG.name())));
      visit.put(JsonKey.StartDateTimeSourceID.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.START_CAPTURE.name())));
      visit.put(JsonKey.EndDateTimeSourceID.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.END_CAPTURE.name())));
      // Local statuses above the completed code are sent as the completed code, so the upload
      // never carries a status beyond it.
      int status = aCursor.getInt(aCursor.getColumnIndex(VisitColumn.STATUS.getAliasName()));
      if (status > VisitStatus.completed.getCode()) {
        status = VisitStatus.completed.getCode();
      }
      visit.put(JsonKey.VisitStatusID.name(), status);
      visit.put(JsonKey.ManagerName.name(),
          aCursor.getString(aCursor.getColumnIndex(VisitColumn.MANAGER_NAME.name())));
      visit.put(JsonKey.ManagerNotes.name(),
          aCursor.getString(aCursor.getColumnIndex(VisitColumn.MANAGER_NOTES.name())));
      visit.put(JsonKey.NoOnetoSign.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.NO_ONE_TO_SIGN.name())));
      visit.put(JsonKey.Remarks.name(),
          aCursor.getString(aCursor.getColumnIndex(VisitColumn.COMMENT.getAliasName())));

      visit.put(JsonKey.AccidentOnSite.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.ACCIDENT_ON_SITE.name())));
      visit.put(JsonKey.AccidentComment.name(),
          aCursor.getString(aCursor.getColumnIndex(VisitColumn.ACCIDENT_COMMENTS.name())));
      // No-access fields are read even when the visit has no no-access report, in which case the
      // LEFT JOIN leaves them null.
      visit.put(JsonKey.NoAccessReasonID.name(),
          aCursor.getInt(aCursor.getColumnIndex(NoAccessColumn.NO_ACCESS_REASON_ID_PKL.alias())));
      visit.put(JsonKey.NoAccessLatitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(NoAccessColumn.LATITUDE.alias())));
      visit.put(JsonKey.NoAccessLongitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(NoAccessColumn.LONGITUDE.alias())));
      visit.put(JsonKey.NoAccessDateTime.name(),
          aCursor.getLong(aCursor.getColumnIndex(NoAccessColumn.TIME.alias())));
      visit.put(JsonKey.NoAccessDateTimeSourceID.name(),
          aCursor.getInt(aCursor.getColumnIndex(NoAccessColumn.TIME_CAPTURE.alias())));
      visit.put(JsonKey.NoAccessComments.name(),
          aCursor.getString(aCursor.getColumnIndex(NoAccessColumn.COMMENTS.alias())));
      visit.put(JsonKey.NoAccessPhoneCreatedID.name(),
          aCursor.getLong(aCursor.getColumnIndex(NoAccessColumn.PHONE_CREATED_ID.alias())));
      visit.put(VisitField.PhoneCreatedID.name(),
          aCursor.getLong(aCursor.getColumnIndex(VisitColumn.PHONE_CREATED_ID.getAliasName())));
      visit.put(VisitField.PhonePrimaryKey.name(),
          aCursor.getLong(aCursor.getColumnIndex(VisitColumn.PHONE_PRIMARY_KEY.getAliasName())));
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return visit;
  }

  /**
   * Puts the visit array under the Visits key; this object becomes the Data value of the upload
   * envelope.
   */
  private JSONObject wrapVisits(JSONArray aVisits) {
    JSONObject visits = new JSONObject();
    try {
      visits.put(JsonKey.Visits.name(), aVisits);
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return visits;
  }

  /**
   * Attaches labour, attributes and non-compliant operatives to the job. Each builder returns the
   * cursor to the row it started on, so all three read from the same first row of the job's block.
   * On a JSONException an empty object is returned, which buildJobs leaves out of its array.
   */
  private JSONObject addJobChildren(Cursor aCursor, JSONObject aJob) {
    JSONObject job = aJob;
    try {
      JSONArray jobLabour = buildJobLabour(aCursor);
      JSONArray jobAttributes = buildJobAttributes(aCursor);
      JSONArray operatives = buildOperatives(aCursor);

      job.put("JobLabour", jobLabour);
      job.put("JobAttributes", jobAttributes);
      job.put("OperativesNonCompliant", operatives);
    } catch (JSONException e) {
      Logger.errorWithStack(e);
      return new JSONObject();
    }
    return job;
  }

  /**
   * Adds Waste and Jobs to the visit whether it was built in full or as an id-only stub, so jobs
   * are still sent under a visit whose own fields are unchanged.
   */
  private void addWasteAndJobs(Cursor aCursor, JSONObject aVisitJson) {
    int visitID = aCursor.getInt(aCursor.getColumnIndex(VisitColumn.ID.getAliasName()));
    try {
      aVisitJson.put("Waste", WasteUsedDao.buildJsonForRecord(aCursor, visitID));
      aVisitJson.put("Jobs", buildJobs(aCursor, visitID));
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
  }

  /**
   * Builds the visit header first, then its children. The cursor ends where it started because
   * buildJobs restores its position.
   */
  private JSONObject buildVisit(Cursor aCursor) {
    JSONObject visit = buildVisitBase(aCursor);
    addWasteAndJobs(aCursor, visit);
    return visit;
  }

  /**
   * Reads every cost item of the visit with a separate query and turns each row into one JSON
   * object. A JSONException on one item still adds that item to the array, possibly only partly
   * filled.
   */
  private JSONArray buildCosts(int visitID) {
    JSONArray costs = new JSONArray();
    String query = "SELECT * FROM " + DbTable.costItem.getTableName() + " WHERE VISIT_ID = "+ visitID +";";
    Cursor c = MaintDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(query, null);
    while(c.moveToNext()) {
      JSONObject costJson = new JSONObject();
      try {
        costJson.put(JsonKey.CostID.name(), c.getLong(c.getColumnIndex(CostItemColumn.ID.name())));
        costJson.put(JsonKey.CostTypeID.name(), c.getInt(c.getColumnIndex(CostItemColumn.COST_TYPE.name())));
        costJson.put(JsonKey.VisitID.name(), c.getInt(c.getColumnIndex(CostItemColumn.VISIT_ID.name())));
        costJson.put(JsonKey.RecordID.name(), c.getInt(c.getColumnIndex(CostItemColumn.COST_ITEM.name())));
        // The stored amount is divided by 100 before sending; a stored 1250 is sent as 12.5.
        costJson.put(JsonKey.CostAmount.name(), c.getDouble(c.getColumnIndex(CostItemColumn.COST_AMOUNT.name())) / 100 );
        costJson.put(JsonKey.Remarks.name(), c.getString(c.getColumnIndex(CostItemColumn.REMARKS.name())) );
      } catch (JSONException e) {
        Logger.errorWithStack(e);
      }
      costs.put(costJson);
    }
    c.close();
    return costs;
  }

  /**
   * The summary row's ID is the visit id. It is used both for the VisitID key and to look up that
   * visit's cost items.
   */
  private JSONObject buildCostSummary(Cursor c) {
    JSONObject costSummaryJson = new JSONObject();
    int visitID = c.getInt(c.getColumnIndex(CostSummaryColumn.ID.name()));
    try {
      costSummaryJson.put(JsonKey.VisitID.name(), visitID);
      costSummaryJson.put(JsonKey.CostsFinalized.name(), c.getInt(c.getColumnIndex(CostSummaryColumn.FINALISED.name())));
      costSummaryJson.put(JsonKey.NoCosts.name(), c.getInt(c.getColumnIndex(CostSummaryColumn.NO_COSTS.name())));
      costSummaryJson.put(JsonKey.Costs.name(), buildCosts(visitID));
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return costSummaryJson;
  }

  /**
   * Puts the summaries under the Records key to form the Data value of the cost upload.
   */
  private JSONObject wrapRecords(JSONArray jsonCostSummaries) {
    JSONObject records = new JSONObject();
    try {
      records.put(JsonKey.Records.name(), jsonCostSummaries);
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return records;
  }

  /**
   * The after-last check comes first because reading a column past the end of a cursor throws. A
   * null visit id also ends the visit's rows.
   */
  private boolean isSameVisit(Cursor aCursor, int aVisitID) {
    int visitIDColumnIndex = aCursor.getColumnIndex(VisitColumn.ID.getAliasName());
    return !aCursor.isAfterLast()
        && !aCursor.isNull(visitIDColumnIndex)
        && aCursor.getInt(visitIDColumnIndex) == aVisitID;
  }

  /**
   * Unlike isSameVisit, this does not check for the end of the cursor, so the caller tests
   * isAfterLast before calling it.
   */
  private boolean isSameLabourUsed(Cursor aCursor, int aLabourUsedID) {
    JobLabourUsedColumn labourUsedIDColumn = JobLabourUsedColumn.ID;
    return !aCursor.isNull(aCursor.getColumnIndex(labourUsedIDColumn.aliasName()))
        && aCursor.getInt(aCursor.getColumnIndex(labourUsedIDColumn.aliasName())) == aLabourUsedID;
  }

  /**
   * Also does not check for the end of the cursor; buildOperatives tests isAfterLast first.
   */
  private boolean isSameJob(Cursor aCursor, int aJobID) {
    JobColumn jobIDColumn = JobColumn.ID;
    return !aCursor.isNull(aCursor.getColumnIndex(jobIDColumn.aliasName()))
        && aCursor.getInt(aCursor.getColumnIndex(jobIDColumn.aliasName())) == aJobID;
  }

  /**
   * Sends only the job id with Changed set to 0. addJobChildren still adds labour, attributes and
   * operatives afterwards, so the changed children of an unchanged job are uploaded.
   */
  private JSONObject buildUnchangedJob(Cursor aCursor) {
    int jobId = aCursor.getInt(aCursor.getColumnIndex(JobColumn.ID.aliasName()));
    Logger.debug("Job with id " + jobId + " has not been changed, only including id in upload");
    JSONObject job = new JSONObject();
    try {
      job.put(JsonKey.JobID.name(), aCursor.getInt(aCursor.getColumnIndex(JobColumn.ID.aliasName())));
      job.put(JsonKey.Changed.name(), 0);
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return job;
  }

  /**
   * Builds a stub visit holding only the app version, the id and Changed 0; none of the header
   * fields of buildChangedVisit are included.
   */
  private JSONObject buildUnchangedVisit(Cursor aCursor) {
    JSONObject unchangedVisit = new JSONObject();
    try {
      unchangedVisit.put(JsonKey.Version.name(),
          SomaSyncManager.getInstance().getAppVersionCode(context));
      unchangedVisit.put(VisitField.VisitID.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.ID.getAliasName())));
      unchangedVisit.put(VisitField.Changed.name(), 0);
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return unchangedVisit;
  }

  /**
   * Chooses between the full and the id-only form of the job. Times are stored in seconds and
   * compared with the current time divided by 1000. Because && binds tighter than ||, a negative
   * job id selects the full form whatever its flag and times. Example: CHANGED 1, END_TIME 0 and a
   * START_TIME an hour ago gives the full form; the same job with an END_TIME tomorrow gives the
   * id-only form.
   */
  private JSONObject buildJob(Cursor cursor) {
    long jobEndTime =
        cursor.getInt(cursor.getColumnIndex(JobColumn.END_TIME.name()));
    long jobStartTime =
        cursor.getInt(cursor.getColumnIndex(JobColumn.START_TIME.name()));

    // Changed jobs whose start and end are unset or in the past, and jobs with a negative id,
    // are sent in full
    if (cursor.getInt(cursor.getColumnIndex(JobColumn.CHANGED.aliasName())) == 1
        && (jobEndTime == 0 || jobEndTime < System.currentTimeMillis() / 1000)
        && (jobStartTime == 0 || jobStartTime < System.currentTimeMillis() / 1000)
        || cursor.getInt(cursor.getColumnIndex(JobColumn.ID.aliasName())) < 0) {
      return buildChangedJob(cursor);
    } else {
      return buildUnchangedJob(cursor);
    }
  }

  /**
   * Collects the changed attributes of the job on the current row by walking forward while the
   * JOB_ID column still matches and an attribute id is present, then returns the cursor to its
   * start row. An attribute repeats once for each timing and operative row joined to it, so ids
   * already added are skipped. Unchanged attributes are left out entirely.
   */
  private JSONArray buildJobAttributes(Cursor aCursor) {
    int originalIndex = aCursor.getPosition();
    JSONArray jsonAttrArray = new JSONArray();
    // A null JOB_ID returns at once, before the cursor has moved, so no restore is needed.
    if (aCursor.isNull(aCursor.getColumnIndex("JOB_ID"))) {
      return jsonAttrArray;
    }
    int jobID = aCursor.getInt(aCursor.getColumnIndex("JOB_ID"));

    List<Integer> addedJobAttrIds = new ArrayList<Integer>();
    while (hasJobAttribute(aCursor) && aCursor.getInt(
        aCursor.getColumnIndex("JOB_ID")) == jobID) {
      int jobAttrId =
          aCursor.getInt(aCursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_ID.name()));
      if (!addedJobAttrIds.contains(jobAttrId) && aCursor.getInt(
          aCursor.getColumnIndex(JobAttributeColumn.CHANGED.jobAttrAlias())) == 1) {
        addedJobAttrIds.add(jobAttrId);
        jsonAttrArray.put(buildJobAttribute(aCursor));
      }
      aCursor.moveToNext();
    }
    aCursor.moveToPosition(originalIndex);
    return jsonAttrArray;
  }

  /**
   * Builds the labour-used entry from the current row only, so the array holds at most one
   * element: the labour-used record on the first row of the job's block. Its timings are gathered
   * by buildLabourTimings.
   */
  private JSONArray buildJobLabour(Cursor aCursor) {
    JSONArray jsonLabourArray = new JSONArray();
    JSONObject jsonLabour = new JSONObject();
    JobLabourUsedColumn labourUsedIDCulumn = JobLabourUsedColumn.ID;
    if (aCursor.isNull(aCursor.getColumnIndex(labourUsedIDCulumn.aliasName()))) {
      return jsonLabourArray;
    }
    try {
      int labourUsedID = aCursor.getInt(aCursor.getColumnIndex(labourUsedIDCulumn.aliasName()));
      int changed =
          aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedColumn.CHANGED.aliasName()));

      jsonLabour.put(JsonKey.LabourUsedID.name(), labourUsedID);
      // A labour-used id of 0 or below is always sent as changed, whatever the stored flag; a
      // positive id sends the stored flag.
      jsonLabour.put(JsonKey.Changed.name(), labourUsedID > 0 ? changed : 1);
      jsonLabour.put(JsonKey.TeamTypeID.name(), "1");
      // JobID and TeamID are sent only when the stored flag is 1, not when Changed was forced to 1
      // for a non-positive id.
      if (changed == 1) {
        jsonLabour.put(JsonKey.JobID.name(), aCursor.getInt(aCursor.getColumnIndex(
            JobLabourUsedColumn.JOB_ID.aliasName())));
        jsonLabour.put(JsonKey.TeamID.name(), aCursor.getInt(aCursor.getColumnIndex(
            JobLabourUsedColumn.TEAM_ID.aliasName())));
      }
      jsonLabour.put(JsonKey.PhoneCreatedID.name(), aCursor.getLong(aCursor.getColumnIndex(
          JobLabourUsedColumn.PHONE_CREATED_ID.aliasName())));
      jsonLabour.put(JsonKey.PhonePrimaryKey.name(), aCursor.getInt(aCursor.getColumnIndex(
          JobLabourUsedColumn.PHONE_PRIMARY_KEY.aliasName())));

      JSONArray labourTimings = buildLabourTimings(aCursor);
      // An unchanged record with no changed timings yields an empty array, leaving nothing to
      // upload for it. The test uses the stored flag, so a non-positive id with flag 0 and no
      // changed timings is dropped as well.
      if (labourTimings.length() == 0 && changed == 0) {
        return new JSONArray();
      }
      jsonLabour.put(JsonKey.JobLabourTimings.name(), labourTimings);
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    jsonLabourArray.put(jsonLabour);
    return jsonLabourArray;
  }

  /**
   * Walks the rows of the labour-used record on the current row and adds each changed timing once.
   * Rows are ordered by job and attribute, not by timing, so one timing can reappear after others;
   * the list of added ids prevents repeats. The loop ends at the first row with another or a null
   * labour-used id, or at the end, and the cursor then goes back to its start row.
   */
  private JSONArray buildLabourTimings(Cursor aCursor) {
    int originalIndex = aCursor.getPosition();
    JSONArray jsonTimingsArray = new JSONArray();
    JobLabourUsedColumn labourUsedIDCulumn = JobLabourUsedColumn.ID;
    if (aCursor.isNull(aCursor.getColumnIndex(labourUsedIDCulumn.aliasName()))) {
      return jsonTimingsArray;
    }
    List<Integer> addedLabourTimingIds = new ArrayList<Integer>();
    int labourID = aCursor.getInt(aCursor.getColumnIndex(labourUsedIDCulumn.aliasName()));
    do {
      JobLabourUsedTimingColumn timingIDColumn = JobLabourUsedTimingColumn.ID;
      int timingId = aCursor.getInt(aCursor.getColumnIndex(timingIDColumn.aliasName()));
      if (!addedLabourTimingIds.contains(timingId)) {
        JobLabourUsedTimingColumn changedColumn = JobLabourUsedTimingColumn.CHANGED;
        int changed = aCursor.getInt(aCursor.getColumnIndex(changedColumn.aliasName()));
        // Only timings flagged changed are sent; an unchanged timing is not recorded in the list,
        // so any later row carrying it is checked again and skipped again.
        if (1 == changed) {
          JSONObject timing = new JSONObject();
          try {
            addedLabourTimingIds.add(aCursor.getInt(aCursor.getColumnIndex(timingIDColumn.aliasName())));

            // Changed is always 1 here, since only changed timings reach this block. LabourUsedID
            // is put as the string form of the id, unlike the integer sent in buildJobLabour, and
            // Remarks is always an empty string.
            timing.put(JsonKey.Changed.name(), aCursor.getInt(aCursor.getColumnIndex(changedColumn.aliasName())));
            //ID
            timing.put(JsonKey.LabourUsedTimingID.name(), aCursor.getInt(aCursor.getColumnIndex(timingIDColumn.aliasName())));
            //JOB_LABOUR_USED_ID -> Labour used ID
            timing.put(JsonKey.LabourUsedID.name(), aCursor.getString(aCursor.getColumnIndex(labourUsedIDCulumn.aliasName())));
            //OPERATIVE_ID
            timing.put(JsonKey.TeamMemberID.name(), aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedTimingColumn.OPERATIVE_ID.aliasName())));
            //START_TIME
            timing.put(JsonKey.StartDateTime.name(), aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedTimingColumn.START_TIME.aliasName())));
            //START_TIME_CAPTURE
            timing.put(JsonKey.StartDateTimeSourceID.name(), aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedTimingColumn.START_TIME_CAPTURE.aliasName())));
            //END_TIME
            timing.put(JsonKey.EndDateTime.name(), aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedTimingColumn.END_TIME.aliasName())));
            //END_TIME_CAPTURE
            timing.put(JsonKey.EndDateTimeSourceID.name(), aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedTimingColumn.END_TIME_CAPTURE.aliasName())));
            //REMARKS
            timing.put(JsonKey.Remarks.name(), "");
            //PHONE_PRIMARY_KEY
            timing.put(JsonKey.PhonePrimaryKey.name(), aCursor.getInt(aCursor.getColumnIndex(JobLabourUsedTimingColumn.PHONE_PRIMARY_KEY.aliasName())));
            //PHONE_CREATED_ID
            timing.put(JobAttributeWriter.JobAttributeField.PhoneCreatedID.name(), aCursor.getLong(aCursor.getColumnIndex(JobLabourUsedTimingColumn.PHONE_CREATED_ID.aliasName())));
            jsonTimingsArray.put(timing);
          } catch (JSONException e) {
            Logger.errorWithStack(e);
          }
        }
      }
      // Moves past the rest of this timing's rows, so the next pass starts on a new timing id or a
      // new labour record.
      skipLabourTimingRows(aCursor);
    } while (!aCursor.isAfterLast() && isSameLabourUsed(aCursor, labourID));
    aCursor.moveToPosition(originalIndex);
    return jsonTimingsArray;
  }

  /**
   * Builds the job itself, then its children, from the same cursor row.
   */
  private JSONObject buildJobTree(Cursor aCursor) {
    JSONObject job = buildJob(aCursor);
    job = addJobChildren(aCursor, job);
    return job;
  }

  /**
   * Produces one job object per job block of the visit. Each job and its children are read from
   * the block's first row, then skipDuplicateJobRows moves to the next block. Empty objects, from
   * a JSONException in addJobChildren, are left out. The cursor is put back on its start row so
   * the caller's position is unchanged.
   */
  private JSONArray buildJobs(Cursor aCursor, int aVisitID) {
    int originalIndex = aCursor.getPosition();
    JSONArray jsonJobArray = new JSONArray();
    while (isSameVisit(aCursor, aVisitID)) {
      JSONObject job = buildJobTree(aCursor);
      if (job.length() > 0) {
        jsonJobArray.put(job);
      }
      skipDuplicateJobRows(aCursor);
    }
    aCursor.moveToPosition(originalIndex);
    return jsonJobArray;
  }

  /**
   * Lists the job's non-compliant operatives, each once, by walking the job's rows until the job
   * id changes or the cursor ends, then restores the start row. The operative id repeats on every
   * timing and attribute row of the job, hence the list of added ids. Only operative ids above 0
   * are sent.
   */
  private JSONArray buildOperatives(Cursor aCursor) {
    int originalIndex = aCursor.getPosition();
    JSONArray jsonOperativeArray = new JSONArray();
    JobColumn jobIDColumn = JobColumn.ID;
    if (aCursor.isNull(aCursor.getColumnIndex(jobIDColumn.aliasName()))) {
      return jsonOperativeArray;
    }

    List<Integer> addedOperativesIds = new ArrayList<Integer>();
    int jobID = aCursor.getInt(aCursor.getColumnIndex(jobIDColumn.aliasName()));
    do {
      NonCompliantOperativeColumn operativeIDCulumn = NonCompliantOperativeColumn.OPERATIVE_ID;
      int timingId = aCursor.getInt(aCursor.getColumnIndex(operativeIDCulumn.aliasName()));
      if (!addedOperativesIds.contains(timingId)) {
        int operativeId = aCursor.getInt(aCursor.getColumnIndex(operativeIDCulumn.aliasName()));
        if (operativeId > 0) {
          JSONObject operativeNonCompliant = new JSONObject();
          try {
            addedOperativesIds
                .add(aCursor.getInt(aCursor.getColumnIndex(operativeIDCulumn.aliasName())));

            operativeNonCompliant.put(JsonKey.OperativeID.name(), aCursor.getInt(aCursor
                .getColumnIndex(operativeIDCulumn.aliasName())));
            operativeNonCompliant.put(JsonKey.VisitID.name(), aCursor.getInt(aCursor.getColumnIndex(
                NonCompliantOperativeColumn.VISIT_ID.aliasName())));
            operativeNonCompliant.put(JsonKey.JobID.name(), aCursor.getInt(aCursor.getColumnIndex(
                NonCompliantOperativeColumn.JOB_ID.aliasName())));
            operativeNonCompliant.put(JsonKey.Reason.name(), aCursor.getString(aCursor.getColumnIndex(
                NonCompliantOperativeColumn.REASON.aliasName())));
            operativeNonCompliant.put(JsonKey.AttemptedStartDate.name(), aCursor.getLong(aCursor.getColumnIndex(
                NonCompliantOperativeColumn.ATTEMPTED_START_DATE.aliasName())));
            jsonOperativeArray.put(operativeNonCompliant);
          } catch (JSONException e) {
            Logger.errorWithStack(e);
          }
        }
      }
      // Moves past the rest of this operative's rows, so the next pass starts on a different
      // operative or on the next job.
      skipOperativeRows(aCursor);
    } while (!aCursor.isAfterLast() && isSameJob(aCursor, jobID));
    aCursor.moveToPosition(originalIndex);
    return jsonOperativeArray;
  }

  /**
   * Decides between the full and the id-only visit. The full form is chosen when the visit is
   * changed, its status is 60 or more and its end time is before now in seconds; when a no-access
   * report exists and is changed; or when an accident on site is recorded. Example: CHANGED 1,
   * STATUS 60 and END one minute ago give the full form; with END tomorrow the stub is built
   * unless the other two conditions hold.
   */
  private JSONObject buildVisitBase(Cursor aCursor) {
    JSONObject visit;
    String prefix = TAG + "::getVisit";
    NoAccessReports.NoAccessColumn noAccessReasonColumn =
        NoAccessReports.NoAccessColumn.NO_ACCESS_REASON_ID_PKL;
    // A missing no-access column is only logged, and the method carries on to the checks below.
    if (aCursor.getColumnIndex(noAccessReasonColumn.alias()) == -1) {
      Logger.errorWithTag(prefix,
          "cursor doesn't have ->" + noAccessReasonColumn.alias());
    }

    if ((aCursor.getInt(aCursor.getColumnIndex(VisitColumn.CHANGED.getAliasName())) == 1
        && aCursor.getInt(aCursor.getColumnIndex(VisitColumn.STATUS.getAliasName())) >= 60
        && aCursor.getInt(aCursor.getColumnIndex(VisitColumn.END.name()))
        < System.currentTimeMillis() / 1000) || (!aCursor.isNull(
        aCursor.getColumnIndex(noAccessReasonColumn.alias())) && aCursor.getInt(
        aCursor.getColumnIndex(NoAccessReports.NoAccessColumn.CHANGED.alias()))
        == 1) || aCursor.getInt(
        aCursor.getColumnIndex(VisitColumn.ACCIDENT_ON_SITE.name())) == 1) {
      visit = buildChangedVisit(aCursor);
    } else {
      visit = buildUnchangedVisit(aCursor);
    }
    return visit;
  }

  /**
   * True while the cursor is on a row with an attribute id. isAfterLast is checked first so the
   * end of the cursor is never read.
   */
  private boolean hasJobAttribute(Cursor aCursor) {
    return !aCursor.isAfterLast() && !aCursor.isNull(
        aCursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_ID.name()));
  }

  /**
   * Maps the current row's attribute to JSON. A null recorded value is sent as an empty string
   * rather than null.
   */
  private JSONObject buildJobAttribute(Cursor aCursor) {
    JSONObject jobAttribute = new JSONObject();
    try {
      jobAttribute.put(JsonKey.JobAttributeID.name(),
          aCursor.getString(aCursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_ID.name())));
      jobAttribute.put(JsonKey.ValueRecorded.name(),
          aCursor.isNull(aCursor.getColumnIndex(JobAttributeColumn.JAT_VALUE.name()))
              ? ""
              : aCursor.getString(aCursor.getColumnIndex(JobAttributeColumn.JAT_VALUE.name())));
      jobAttribute.put(JsonKey.MasterJobAttributeID.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobAttributeColumn.MASTER_JOB_ATTRIBUTE_ID.name())));
      jobAttribute.put(JsonKey.JobID.name(),
          aCursor.getInt(aCursor.getColumnIndex("JOB_ID")));

      jobAttribute.put(JsonKey.Changed.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobAttributeColumn.CHANGED.jobAttrAlias())));
      jobAttribute.put(JsonKey.PhoneCreatedID.name(),
          aCursor.getLong(
              aCursor.getColumnIndex(JobAttributeColumn.PHONE_CREATED_ID.jobAttrAlias())));
      jobAttribute.put(JsonKey.PhonePrimaryKey.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobAttributeColumn.ATTR_PHONE_PRIMARY_KEY.name())));
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return jobAttribute;
  }

  /**
   * Builds the full job object from the current row. Mandatory and DisplayOrder are read from the
   * attribute columns of that row, which is the first row of the job's block and so holds the
   * lowest attribute id.
   */
  private JSONObject buildChangedJob(Cursor aCursor) {
    JSONObject job;
    int jobId = aCursor.getInt(aCursor.getColumnIndex(JobColumn.ID.aliasName()));
    int visitId = aCursor.getInt(aCursor.getColumnIndex(VisitColumn.ID.getAliasName()));
    int status = aCursor.getInt(aCursor.getColumnIndex(JobColumn.STATUS.aliasName()));
    Logger.info("Creating job JSON object for upload. Job Id: " + jobId + ", Visit Id: " + visitId
        + ", Job status (will cap at 120 for upload): " + status);
    job = new JSONObject();
    try {
      job.put(JsonKey.JobID.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.ID.aliasName())));
      job.put(JsonKey.ActualStartDate.name(),
          aCursor.getLong(aCursor.getColumnIndex(JobColumn.START_TIME.name())));
      job.put(JsonKey.ActualStartDateTimeSourceID.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.START_TIME_CAPTURE.name())));
      job.put(JsonKey.ActualEndDate.name(),
          aCursor.getLong(aCursor.getColumnIndex(JobColumn.END_TIME.name())));
      job.put(JsonKey.ActualEndDateTimeSourceID.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.END_TIME_CAPTURE.name())));

      // Statuses above the completed code are lowered to it before sending, matching the cap on
      // visit status.
      int jobStatus = aCursor.getInt(aCursor.getColumnIndex(JobColumn.STATUS.aliasName()));
      //Cap it
      if (jobStatus > JobStatus.completed.getCode()) {
        jobStatus = JobStatus.completed.getCode();
      }
      job.put(JsonKey.JobStatusID.name(), jobStatus);
      job.put(JsonKey.StartLatitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(JobColumn.START_LAT.name())));
      job.put(JsonKey.StartLongitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(JobColumn.START_LONG.name())));
      job.put(JsonKey.FinishLatitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(JobColumn.END_LAT.name())));
      job.put(JsonKey.FinishLongitude.name(),
          aCursor.getDouble(aCursor.getColumnIndex(JobColumn.END_LONG.name())));

      job.put(JsonKey.CancelledReasonID.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.CANCELLED_REASON_PKL.name())));
      job.put(JsonKey.NoWorkRequired.name(),
          aCursor.getInt(aCursor.getColumnIndex("NO_WORK_REQUIRED")));
      job.put(JsonKey.SuspendedReasonID.name(),
          aCursor.getInt(aCursor.getColumnIndex("SUSPENDED_REASON_ID_PKL")));
      job.put(JsonKey.JobSubTypeID.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.JOB_SUB_TYPE_ID.name())));
      job.put(JsonKey.SuspendedRemarks.name(),
          aCursor.getString(aCursor.getColumnIndex("SUSPEND_COMMENTS")));
      job.put(JsonKey.PhonePrimaryKey.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.JOB_PHONE_PRIMARY_KEY.name())));
      job.put(JsonKey.VisitID.name(),
          aCursor.getInt(aCursor.getColumnIndex(VisitColumn.ID.getAliasName())));
      job.put(JsonKey.Remarks.name(), "");//Just include a blank comment
      job.put(JsonKey.Changed.name(), 1);//it's changed assumedly

      job.put(JsonKey.PhoneCreatedID.name(),
          aCursor.getLong(aCursor.getColumnIndex(JobColumn.JOB_PHONE_CREATED_ID.name())));
      job.put(JsonKey.NoCompliantOperatives.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.NO_COMPLIANT_OPERATIVES.name())));

      job.put(JsonKey.ExpectedStartDate.name(),
          aCursor.getLong(aCursor.getColumnIndex(JobColumn.EXPECTED_START.aliasName())));
      job.put(JsonKey.ExpectedEndDate.name(),
          aCursor.getLong(aCursor.getColumnIndex(JobColumn.EXPECTED_END.aliasName())));

      job.put(JsonKey.Reactive.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.REACTIVE.name())));
      job.put(JsonKey.RequiresAccessPermit.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.REQUIRES_ACCESS_PERMIT.name())));
      job.put(JsonKey.AccessPermitID.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.ACCESS_PERMIT_ID.name())));
      job.put(JsonKey.RouteOrder.name(),
          aCursor.getInt(aCursor.getColumnIndex(JobColumn.ROUTE_ORDER.name())));
      job.put(JsonKey.ClientPONumber.name(),
          aCursor.getString(aCursor.getColumnIndex(JobColumn.CLIENT_PO.name())));
      job.put(JsonKey.Mandatory.name(), aCursor.getInt(
          aCursor.getColumnIndex(JobAttributeColumn.MANDATORY.name())));
      job.put(JsonKey.DisplayOrder.name(), aCursor.getInt(
          aCursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_ORDER_BY.name())));
    } catch (JSONException e) {
      Logger.errorWithStack(e);
    }
    return job;
  }

  /**
   * Each constant's name() is used unchanged as a JSON key, so renaming a constant, or changing
   * its case, changes the key sent in the upload.
   */
  public enum JsonKey {
    VisitID,
    SiteContractID,
    VisitCategoryID,
    VisitTypeID,
    ManagerName,
    ManagerNotes,
    DaysSeparation,
    VisitNumber,
    FriendlyVisitNumber,
    Rework,
    VisitStatusID,
    NoOnetoSign,
    ExpectedStartDate,
    ExpectedEndDate,
    StartDate,
    EndDate,
    StartDateTimeSourceID,
    EndDateTimeSourceID,
    PhoneCreatedID,
    AccidentOnSite,
    AccidentComment,
    NoAccessReasonID,
    NoAccessLatitude,
    noAccessLatitude,
    EndLatitude,
    EndLongitude,
    NoAccessLongitude,
    NoAccessDateTime,
    NoAccessComments,
    NoAccessDateTimeSourceID,
    Changed,
    PhonePrimaryKey,
    NoAccessPhoneCreatedID,
    Version,
    Visits,
    JobID,
    JobTypeID,
    Description,
    JobSubTypeID,
    DisplayOrder,
    JobStatusID,
    Reactive,
    RequiresAccessPermit,
    AccessPermitID,
    RouteOrder,
    ClientPONumber,
    StartLatitude,
    StartLongitude,
    ActualStartDate,
    ActualEndDateTimeSourceID,
    FinishLatitude,
    FinishLongitude,
    ActualEndDate,
    ActualStartDateTimeSourceID,
    SuspendedReasonID,
    NoWorkRequired,
    CancelledReasonID,
    SuspendedRemarks,
    JobAttributeID,
    ValueRecorded,
    NoCompliantOperatives,
    Mandatory,
    MasterJobAttributeID,
    MasterJobSubTypeID,
    DataTypeID,
    EditorTypeID,
    EditorMask,
    DataEntryMinValue,
    DataEntryMaxValue,
    DataEntryRequired,
    PicklistHeaderID,
    OnScreenLabel,
    AttributeOrder,
    DefaultValue,
    LabourUsedTimingID,
    LabourUsedID,
    TeamMemberID,
    TeamID,
    TeamTypeID,
    Remarks,
    LinkedToPersonTypeID,
    StartDateTime,
    EndDateTime,
    JobLabourTimings,
    OperativeID,
    Reason,
    AttemptedStartDate,
    VisitCosts,
    TenderID,
    JobSubTypeIDs,
    CostsFinalized,
    NoCosts,
    Costs,
    CostID,
    CostTypeID,
    RecordID,
    CostAmount,
    Records
  }

  /**
   * Returns the upload text for one visit, or an empty string when the query yields no row or a
   * JSONException occurs. Building starts at the first row, and the token also comes from that
   * row. The envelope has the form ResultID 0, Token, and Data holding Visits with the single
   * visit.
   */
  public String getVisitUploadJson(int aVisitID) {

    Cursor c = MaintDatabaseHelper.getInstance(this.context).getWritableDatabase()
        .rawQuery(visitQuery, new String[] { aVisitID + "" });

    JSONArray visits = new JSONArray();
    JSONObject visitJson = null;
    String token = "";
    // The cursor is closed before the checks below; they work on the built JSON only.
    if (c.moveToFirst()) {
      visitJson = buildVisit(c);
      visits.put(visitJson);
      token = c.getString(c.getColumnIndex("TOKEN"));
    }
    c.close();

    if (visits.length() > 0 && visitJson != null) {
      try {
        JSONObject syncJson = new JSONObject();

        syncJson.put("ResultID", 0);
        syncJson.put("Token", token);
        syncJson.put("Data", wrapVisits(visits));

        // The notifier and the two validators receive the visit JSON after the envelope is
        // complete and before the text is returned, so each successful call runs them again.
        VisitPostUploadNotifier visitUploadNotifier = new VisitPostUploadNotifier(visitJson,
            context);
        visitUploadNotifier.notifyUpload();
        new JobValidator(visitJson).validateAll();
        LabourTimingChecker labourTimingChecker = new LabourTimingChecker(visitJson,
            this.context);
        labourTimingChecker.validateTimings();

        return syncJson.toString();
      } catch (JSONException e) {
        Logger.errorWithStack(e);
      }
    }
    return "";
  }

  /**
   * Builds the cost upload from every changed and finalised summary. Unlike the visit upload, the
   * token comes from TokenManager rather than from the query. Returns an empty string when there
   * is nothing to send or on a JSONException.
   */
  public String getCostsUploadJson() {
    Cursor c = MaintDatabaseHelper.getInstance(this.context).getReadableDatabase()
        .rawQuery(costSummaryQuery, null);
    JSONArray costSummaries = new JSONArray();
    while (c.moveToNext()) {
      JSONObject summary = buildCostSummary(c);
      costSummaries.put(summary);
    }
    c.close();

    if (costSummaries.length() > 0) {
      try {
        JSONObject syncJson = new JSONObject();

        syncJson.put("ResultID", 0);
        syncJson.put("Token", TokenManager.getToken(context));
        syncJson.put("Data", wrapRecords(costSummaries));
        return syncJson.toString();
      } catch (JSONException e) {
        Logger.errorWithStack(e);
        return "";
      }
    }
    return "";
  }

  /**
   * Counts the same rows that costSummaryQuery selects, so a count above 0 means
   * getCostsUploadJson has summaries to send.
   */
  public int countFinalisedCosts() {
    String countQuery = "SELECT count(*) from COST_SUMMARY WHERE CHANGED = 1 AND FINALISED = 1";

    Cursor c = MaintDatabaseHelper.getInstance(this.context).getReadableDatabase()
        .rawQuery(countQuery, null);
    int count = 0;
    if (c.moveToFirst()) {
      count = c.getInt(c.getColumnIndex("count(*)"));
    }
    c.close();
    return count;
  }

  /**
   * Returns the distinct ids of visits with any pending change: status 60 with an end time between
   * 1 and now, a changed no-access report, a changed accident, changed waste, a changed job report
   * with a positive id or with status above 40 and a past start or end time or status 100, or a
   * changed attribute, labour or timing. This query has no TOKEN join or labour filter, so
   * getVisitUploadJson can return an empty string for an id listed here.
   */
  public int[] getChangedVisitIds() {
    String changedVisitsQuery = "SELECT DISTINCT VISIT_REPORT.ID FROM VISIT_REPORT " + " INNER JOIN VISIT ON VISIT_REPORT.ID = VISIT.ID" + " LEFT JOIN WASTE_USED on VISIT_REPORT.ID = WASTE_USED.RECORD_ID"
        + " LEFT JOIN NO_ACCESS_REPORT ON VISIT_REPORT.ID = NO_ACCESS_REPORT.VISIT_ID" + " LEFT JOIN JOB ON VISIT_REPORT.ID = JOB.VISIT_ID" + " INNER JOIN JOB_REPORT on JOB.ID = JOB_REPORT.ID" + " LEFT JOIN JOB_LABOUR_USED ON JOB_LABOUR_USED.JOB_ID = JOB.ID"
        + " LEFT JOIN JOB_LABOUR_USED_TIMINGS ON JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = JOB_LABOUR_USED.ID"
        + " LEFT JOIN JOB_ATTRIBUTE ON JOB_ATTRIBUTE.JOB_ID = JOB.ID"
        + " LEFT JOIN JOB_ATTRIBUTE_REPORT ON JOB_ATTRIBUTE_REPORT.ID = JOB_ATTRIBUTE.ID where"
        + " ("
        + "(VISIT_REPORT.STATUS = 60 AND \"END\" BETWEEN 1 AND cast(strftime('%s','now') as int))"
        + " OR (NO_ACCESS_REPORT.VISIT_ID IS NOT NULL AND NO_ACCESS_REPORT.CHANGED = 1)"
        + " OR (VISIT_REPORT.ACCIDENT_ON_SITE = 1 AND VISIT_REPORT.CHANGED = 1)"
        + "  OR"
        + " WASTE_USED.CHANGED = 1"
        + " OR (JOB_REPORT.ID > 0 AND JOB_REPORT.CHANGED = 1)"
        + " OR (JOB_REPORT.CHANGED = 1 AND JOB_REPORT.STATUS > 40"
        + "   AND (JOB_REPORT.START_TIME BETWEEN 1 AND cast(strftime('%s','now') as int)"
        + "     OR JOB_REPORT.END_TIME BETWEEN 1 AND cast(strftime('%s','now') as int)"
        + "     OR JOB_REPORT.STATUS = 100))" + "  OR JOB_ATTRIBUTE_REPORT.CHANGED = 1"
        + " OR JOB_LABOUR_USED.CHANGED = 1"
        + " OR "
        + " JOB_LABOUR_USED_TIMINGS.CHANGED = 1" + ")";

    Cursor c = MaintDatabaseHelper.getInstance(this.context).getReadableDatabase()
        .rawQuery(changedVisitsQuery, null);
    // The array is sized from getCount, and each id is stored at the cursor's position, so every
    // slot from 0 to count minus 1 is filled once.
    int[] changed = new int[c.getCount()];
    while (c.moveToNext()) {
      changed[c.getPosition()] = c.getInt(0);
    }
    c.close();
    return changed;
  }

  /**
   * Column list for JOB_LABOUR_USED, aliased with the JLU_ prefix so its ID and CHANGED columns
   * don't clash with those of other joined tables. aliasName must match the alias made by
   * selectExpression.
   */
  private enum JobLabourUsedColumn {
    ID, JOB_ID, TEAM_ID, PHONE_CREATED_ID, PHONE_PRIMARY_KEY, CHANGED;

    /**
     * Joins the select expressions of all constants with commas, in declaration order; visitQuery
     * embeds the result.
     */
    public static String selectList() {
      StringBuilder sb = new StringBuilder();
      for (JobLabourUsedColumn column : JobLabourUsedColumn.values()) {
        if (sb.length() != 0) {
          sb.append(",");
        }
        sb.append(column.selectExpression());
      }
      return sb.toString();
    }

    private String selectExpression() {
      return "JOB_LABOUR_USED." + name() + " as JLU_" + name();
    }

    public String aliasName() {
      return "JLU_" + name();
    }
  }

  /**
   * Uses the same scheme for JOB_LABOUR_USED_TIMINGS with the JLU_TIME_ prefix. Aliases such as
   * JLU_ID and JLU_TIME_ID stay distinct even though one prefix starts the other.
   */
  private enum JobLabourUsedTimingColumn {
    ID,
    JOB_LABOUR_USED_ID,
    OPERATIVE_ID,
    START_TIME,
    START_TIME_CAPTURE,
    END_TIME,
    END_TIME_CAPTURE,
    PHONE_PRIMARY_KEY,
    PHONE_CREATED_ID,
    CHANGED;

    public static String selectList() {
      StringBuilder sb = new StringBuilder();
      for (JobLabourUsedTimingColumn column : JobLabourUsedTimingColumn.values()) {
        if (sb.length() != 0) {
          sb.append(",");
        }
        sb.append(column.selectExpression());
      }
      return sb.toString();
    }

    private String selectExpression() {
      return "JOB_LABOUR_USED_TIMINGS." + name() + " as JLU_TIME_" + name();
    }

    public String aliasName() {
      return "JLU_TIME_" + name();
    }
  }

  /**
   * Uses the same scheme for OPERATIVES_NON_COMPLIANT with the ONC_ prefix, keeping its VISIT_ID
   * and JOB_ID apart from the columns of the same name in other tables.
   */
  private enum NonCompliantOperativeColumn {
    VISIT_ID, JOB_ID, OPERATIVE_ID, REASON, ATTEMPTED_START_DATE;

    public static String selectList() {
      StringBuilder sb = new StringBuilder();
      for (NonCompliantOperativeColumn op : NonCompliantOperativeColumn.values()) {
        if (sb.length() != 0) {
          sb.append(",");
        }
        sb.append(op.selectExpression());
      }
      return sb.toString();
    }

    private String selectExpression() {
      return "OPERATIVES_NON_COMPLIANT." + name() + " as ONC_" + name();
    }

    public String aliasName() {
      return "ONC_" + name();
    }
  }
}
