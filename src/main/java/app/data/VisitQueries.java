/*
 * Loads visits with their site, client, staff, jobs, attributes, labour timings and waste from the
 * local SQLite database, and records completion, sign-off, accident and URL-shown data back into
 * VISIT_REPORT. On the read path, buildVisitQuery returns many joined rows per visit, ordered by
 * visit id; queryVisits walks that cursor, readVisit turns the first row of each visit into a Job,
 * and skipVisitRows leaves the cursor on that visit's last row. The visits are then de-duplicated
 * and sorted by due date. loadVisitsInBatches runs this for groups of 30 ids and feeds
 * observeVisits. VisitColumn supplies the select lists and aliases that readVisit's column lookups
 * must match, and every write except markUrlShown sets CHANGED = 1, which getChangedCounts sums.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.database.table.DbTable;
import app.database.table.JobType;
import app.database.table.LocationSource;
import app.database.table.VisitStatus;

import app.lansatro.GpsFix;
import app.lansatro.Job;
import app.lansatro.Job2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * getColumnIndex returns -1 for an absent column, and this lint suppression hides that range
 * warning for every lookup below, so a misspelled alias only shows up when a row is read.
 */
@SuppressLint("Range")
public abstract class VisitQueries {

	/**
	 * Expects the cursor on a row of a visit whose rows are contiguous, and leaves it on that
	 * visit's last row so the caller's next moveToNext lands on the following visit. Columns that
	 * joinSelectColumns aliases with V_ are looked up by getAliasName; all others by their bare
	 * name.
	 */
	private static Job readVisit(Cursor findJobCursor) {

		int visitId = findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.ID.getAliasName()));
		// Jobs are read from the same joined cursor before skipVisitRows moves past this visit's
		// rows.
		final Job2[] myJobs = JobReportRepository.readJobs(findJobCursor);

		// Times are stored as seconds and multiplied by 1000 for Date, e.g. 1,600,000,000 becomes
		// 1,600,000,000,000 ms; a stored 0 gives the epoch, not null. Flags are true only when
		// equal to 1, except URL_SHOWN, where any non-zero value counts, so 2 is true there but
		// false for RE_WORK.
		Job visit = new Job(visitId,
				SiteDao.readSite(findJobCursor),
				findJobCursor.getString(findJobCursor.getColumnIndex(VisitColumn.MANAGER_NAME.name())),
				findJobCursor.getString(findJobCursor.getColumnIndex(VisitColumn.MANAGER_NOTES.name())),
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.VISIT_NUMBER.name())),
				findJobCursor.getString(findJobCursor.getColumnIndex(VisitColumn.WORK_NUMBER.name())),
				findJobCursor.getString(findJobCursor.getColumnIndex(VisitColumn.FRIENDLY_VISIT_NUMBER.name())),
				findJobCursor.isNull(findJobCursor.getColumnIndex(VisitColumn.COMMENT.getAliasName())) ?
						"" : findJobCursor.getString(findJobCursor.getColumnIndex(VisitColumn.COMMENT.getAliasName())),
				findJobCursor.getLong(findJobCursor.getColumnIndex(VisitColumn.PHONE_CREATED_ID.getAliasName())),
				VisitStatus.fromCode(findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.STATUS.getAliasName()))),
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.NO_ONE_TO_SIGN.name())) == 1,
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.ACCIDENT_ON_SITE.name())) == 1,
				findJobCursor.getString(findJobCursor.getColumnIndex(VisitColumn.ACCIDENT_COMMENTS.name())),
				new Date(findJobCursor.getLong(findJobCursor.getColumnIndex(VisitColumn.EXPECTED_START.getAliasName())) * 1000),
				new Date(findJobCursor.getLong(findJobCursor.getColumnIndex(VisitColumn.EXPECTED_END.getAliasName())) * 1000),
				new Date(findJobCursor.getLong(findJobCursor.getColumnIndex(VisitColumn.START.name())) * 1000),
				new Date(findJobCursor.getLong(findJobCursor.getColumnIndex(VisitColumn.END.name())) * 1000),
				LocationSource.fromCode(findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.START_CAPTURE.name()))),
				LocationSource.fromCode(findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.END_CAPTURE.name()))),
				myJobs,
				false,
				null,
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.RE_WORK.name())) == 1,
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.CATEGORY_PKL.name())),
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.PHONE_PRIMARY_KEY.getAliasName())),
				WasteUsedDao.readWasteArray(findJobCursor),
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.TENDER_ID.name())),
				JobType.fromCode(findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.VISIT_TYPE.name()))),
				findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.URL_SHOWN.name())) != 0,
				findJobCursor.getString(findJobCursor.getColumnIndex(VisitColumn.TENDER_DESCRIPTION.name())));

		/**
		 * Move the cursor past the remaining rows of this visit.
		 */
		skipVisitRows(findJobCursor);
		visit.updateStatus();

		return visit;
	}

	/**
	 * Joins every distinct VISIT id with commas, e.g. "4,9,15", and returns an empty string when
	 * the table is empty; unlike buildVisitQuery, there is no team or status filter.
	 */
	public static String getVisitIds(Context context) {

		StringBuilder builder = new StringBuilder();

		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		String sql = "SELECT DISTINCT ID FROM VISIT;";
		Cursor visitIdsCursor = databaseHelper.getReadableDatabase().rawQuery(sql, null);

		while (visitIdsCursor.moveToNext()) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(visitIdsCursor.getInt(0));
		}
		visitIdsCursor.close();

		return builder.toString();
	}

	/**
	 * Nothing is read until subscription, and each subscriber reruns the whole batched load on its
	 * own subscribing thread. The result arrives as a single onNext followed by onComplete, and an
	 * exception thrown during the load goes to onError.
	 */
	public static Observable<Job[]> observeVisits(Context context) {

		return Observable.create(e->loadVisitsInBatches(context,e));
	}

	/**
	 * Declaration order sets the column order of joinSelectColumns and joinColumnNames. Because
	 * toString is not overridden, concatenating a constant into SQL, as the update methods do,
	 * yields its bare name.
	 */
	public enum VisitColumn {
		ID,
		SITE_CONTRACT_ID,
		MANAGER_NAME,
		MANAGER_NOTES,
		DAYS_SEPARATION,
		VISIT_NUMBER,
		WORK_NUMBER,
		FRIENDLY_VISIT_NUMBER,
		PHONE_CREATED_ID,
		STATUS,
		NO_ONE_TO_SIGN,
		ACCIDENT_ON_SITE,
		ACCIDENT_COMMENTS,
		EXPECTED_START,
		EXPECTED_END,
		CLIENT_ID,
		COMMENT,
		START,
		END,
		START_CAPTURE,
		END_CAPTURE,
		VISIT_END_LAT,
		VISIT_END_LONG,
		TENDER_ID,
		RE_WORK,
		CATEGORY_PKL,
		PHONE_PRIMARY_KEY,
		CHANGED,
		VISIT_TYPE,
		URL_SHOWN,
		TENDER_DESCRIPTION;

		/**
		 * Builds a fixed subset through getColumnWithAlias, e.g. "VISIT_REPORT.ID as
		 * V_ID,VISIT_REPORT.CHANGED as V_CHANGED,VISIT_REPORT.START as START,…", so ID, CHANGED,
		 * STATUS, COMMENT, PHONE_CREATED_ID and PHONE_PRIMARY_KEY come back under V_ aliases.
		 */
		public static String getSyncColumns() {
			StringBuilder sb = new StringBuilder();

			for (VisitColumn column : new VisitColumn[]{
					ID,
					CHANGED,
					START,
					START_CAPTURE,
					END,
					END_CAPTURE,
					STATUS,
					MANAGER_NAME,
					MANAGER_NOTES,
					NO_ONE_TO_SIGN,
					ACCIDENT_ON_SITE,
					ACCIDENT_COMMENTS,
					PHONE_CREATED_ID,
					PHONE_PRIMARY_KEY,
					VISIT_END_LAT,
					VISIT_END_LONG,
					COMMENT
			}) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(column.getColumnWithAlias());
			}

			return sb.toString();
		}

		/**
		 * Forces COMMENT, STATUS, EXPECTED_START and EXPECTED_END onto VISIT_REPORT under V_
		 * aliases, e.g. "VISIT_REPORT.EXPECTED_START as V_EXPECTED_START". Together with
		 * getColumnWithAlias, the V_-aliased set is exactly the one readVisit looks up with
		 * getAliasName.
		 */
		public static String joinSelectColumns() {
			StringBuilder sb = new StringBuilder();
			for (VisitColumn column : values()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				switch (column) {
					case COMMENT:
					case STATUS:
					case EXPECTED_END:
					case EXPECTED_START:
						sb.append("VISIT_REPORT.")
								.append(column.name())
								.append(" as ").append(column.getAliasName());
						break;
					default:
						sb.append(column.getColumnWithAlias());
				}
			}

			return sb.toString();
		}

		/**
		 * Uses getAliasedColumn, not getColumnWithAlias, so here ID comes from VISIT, not
		 * VISIT_REPORT, and COMMENT and STATUS stay bare. The counter leaves the comma off only
		 * after the last constant.
		 */
		public static String joinColumnNames() {

			StringBuilder stringBuilder = new StringBuilder();
			int count = 0;

			for (VisitColumn column : values()) {
				stringBuilder.append(column.getAliasedColumn());
				if (++count != values().length) {
					stringBuilder.append(",");
				}
			}

			return stringBuilder.toString();
		}

		/**
		 * Five columns are qualified by their table; every other column is returned bare, which
		 * SQLite resolves only when exactly one joined table has a column of that name.
		 */
		public String getAliasedColumn() {
			switch (this) {
				case ID:
					return "VISIT.ID as " + getAliasName();
				case PHONE_CREATED_ID:
					return "VISIT.PHONE_CREATED_ID as " + name();
				case END:
					return "VISIT_REPORT.END as " + name();
				case START:
					return "VISIT_REPORT.START as " + name();
				case CLIENT_ID:
					return "SITE.CLIENT_ID as " + name();
			}

			return name();
		}

		/**
		 * Returns the column qualified by its table, aliased with the V_ prefix where the name is shared with other tables.
		 */
		public String getColumnWithAlias() {
			// ID here comes from VISIT_REPORT rather than VISIT; the inner join on equal IDs in
			// buildVisitQuery makes both give the same value.
			switch (this) {
				case COMMENT:
				case ID:
				case STATUS:
				case CHANGED:
				case PHONE_CREATED_ID:
					return "VISIT_REPORT." + name() + " as V_" + name();
				case PHONE_PRIMARY_KEY:
					return "VISIT." + name() + " as V_" + name();
				default:
					return getAliasedColumn();
			}
		}

		public String getAliasName() {
			return "V_" + name();
		}
	}

	/**
	 * The comma-separated one-row subqueries cross join into a single row of seven columns, so the
	 * map keys are the aliases visits, jobs, jobsAttributes, timing, noAccess, costSummaries and
	 * photos. costSummaries sums FINALISED, photos counts all PICTURE rows, and SUM over a table
	 * with no rows yields NULL.
	 */
	public static Map getChangedCounts(Context context) {
		Map toReturn = new HashMap();

		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(" SELECT * from(" +
				"SELECT sum(CHANGED) as visits FROM VISIT_REPORT)," +
				"(SELECT SUM(CHANGED) as jobs FROM JOB_REPORT)," +
				"(SELECT SUM(CHANGED) as jobsAttributes FROM JOB_ATTRIBUTE_REPORT)," +
				"(SELECT sum(CHANGED) as timing from JOB_LABOUR_USED_TIMINGS)," +
				"(SELECT SUM(CHANGED) as noAccess from NO_ACCESS_REPORT)," +
				"(SELECT SUM(FINALISED) as costSummaries from COST_SUMMARY)," +
				"(SELECT count(ID) as photos FROM PICTURE )", null);

		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				toReturn.put(cursor.getColumnName(i), cursor.getInt(i));
			}
		}
		cursor.close();
		return toReturn;
	}

	/**
	 * Reads the ids of all visits.
	 */
	private static ArrayList getVisitIdList(Context context) {

		// Runs the same query as getVisitIds; with no ORDER BY, the id order is whatever SQLite
		// returns.
		ArrayList<Integer> ids = new ArrayList<Integer>();

		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		String sql = "SELECT DISTINCT ID FROM VISIT;";
		Cursor visitIdsCursor = databaseHelper.getReadableDatabase().rawQuery(sql, null);

		while (visitIdsCursor.moveToNext()) {
			ids.add(visitIdsCursor.getInt(0));
		}
		visitIdsCursor.close();

		return ids;
	}

	/**
	 * @return a list of visits from the given list of ids.
	 */
	public static Job[] getVisitsByIds(Context context, Integer[] visitIds) {
		//		Get the visit ids and build the string.
		StringBuilder stringBuilder = new StringBuilder();

		// Ids are written into the SQL text, which is why the parameter array is empty. An empty
		// array gives "in ()", which SQLite accepts and which matches nothing. The fixed team and
		// status filters of buildVisitQuery still apply, so a requested id can be missing from the
		// result.
		for (Integer id : visitIds) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(",");
			}
			stringBuilder.append(id);
		}

		return queryVisits("VISIT.ID in (" + stringBuilder.toString() + ") ", new String[]{}, context);

	}

	/**
	 * @param alreadyLoaded visits to leave out
	 * @return a list of visits that aren't in the provided list.
	 */
	public static Job[] getVisitsExcluding(Context context, Job[] alreadyLoaded) {

		StringBuilder stringBuilder = new StringBuilder();

		// Rows with status 60 are also left out. With no loaded visits, "NOT IN()" is always true
		// in SQLite, so every visit passing the fixed filters is returned.
		for (Job job : alreadyLoaded) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(",");
			}
			stringBuilder.append(job.getVisitId());
		}

		return queryVisits(
				"VISIT.ID NOT IN(" + stringBuilder.toString() + ") AND VISIT_REPORT.STATUS != 60 ",
				new String[]{}, context);

	}

	/**
	 * The whereClause is appended after AND in buildVisitQuery, so it must be a complete boolean
	 * expression. parameters bind any ? placeholders it contains.
	 */
	private static Job[] queryVisits(String whereClause, String[] paramters, Context context) {
		ArrayList<Job> myAllocatedVisits = new ArrayList<>();
		/*
		 * Build up the sql and get the cursor
		 */
		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		String sql = VisitQueries.buildVisitQuery(whereClause);
		final Cursor visitCursor = databaseHelper.getReadableDatabase().rawQuery(sql, paramters);

		// The cursor starts before the first row. After each readVisit it sits on that visit's
		// last row, so moveToNext either reaches the next visit's first row or returns false at
		// the end.
		while (!visitCursor.isAfterLast() && visitCursor.moveToNext()) {

			Job visit = readVisit(visitCursor);
			// The photo count comes from separate queries, not from the joined rows.
			visit.setPhotoCount(countPhotos(databaseHelper.getReadableDatabase(), visit));
			/**
			 * If we don't have the visit add it to the list to return
			 */
			if (!myAllocatedVisits.contains(visit)) {
				// contains relies on Job.equals and scans the whole list for each new visit.
				myAllocatedVisits.add(visit);
			}
		}
		/*
		 * Sort them
		 */
		Collections.sort(myAllocatedVisits, Job.byDueDate);
		visitCursor.close();

		return myAllocatedVisits.toArray(new Job[myAllocatedVisits.size()]);
	}

	/**
	 * Counts the PICTURE rows of the visit (signature) and of its jobs.
	 */
	private static int countPhotos(SQLiteDatabase db, Job visit) {
		// Sends one query for the visit plus one per job, each keyed by its table code and id. For
		// example, 2 visit pictures plus jobs with 1 and 3 pictures gives 6.
		int count = 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM PICTURE WHERE TABLE_ID = ? AND RECORD_ID = ?",
				new String[]{String.valueOf(DbTable.visit.getCode()), String.valueOf(visit.getVisitId())});
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		for (Job2 job : visit.getJobs()) {
			cursor = db.rawQuery("SELECT COUNT(*) FROM PICTURE WHERE TABLE_ID = ? AND RECORD_ID = ?",
					new String[]{String.valueOf(DbTable.job.getCode()), String.valueOf(job.getJobId())});
			if (cursor.moveToFirst()) {
				count += cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * @return true if the current team has visits
	 */
	public static boolean hasVisits(Context context) {

		// Uses the same core joins as buildVisitQuery but no status filter, so on-hold, cancelled
		// and high-status visits still count here. The INNER JOIN on JOB_REPORT and the
		// JOB.TEAM_ID filter drop visits without jobs, and with no current TOKEN row the
		// comparison with NULL matches nothing, giving 0.
		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		String sql = "SELECT count(DISTINCT VISIT.ID) " +
				"FROM VISIT " +
				"INNER JOIN VISIT_REPORT ON VISIT.ID = VISIT_REPORT.ID " +
				"INNER JOIN SITE_CONTRACT ON SITE_CONTRACT_ID = SITE_CONTRACT.ID " +
				"INNER JOIN SITE on SITE_ID = SITE.ID " +
				"INNER JOIN CLIENT_CONTRACT on SITE_CONTRACT.CLIENT_CONTRACT_ID = CLIENT_CONTRACT.ID " +
				"INNER JOIN CLIENT on CLIENT_CONTRACT.CLIENT_ID = CLIENT.ID " +
				"LEFT JOIN JOB on VISIT.ID = JOB.VISIT_ID " +
				"INNER JOIN JOB_REPORT on JOB.ID = JOB_REPORT.ID " +
				"INNER JOIN MASTER_JOB_SUB_TYPE ON JOB.JOB_SUB_TYPE_ID = MASTER_JOB_SUB_TYPE.ID " +
				"INNER JOIN MASTER_JOB ON MASTER_JOB.ID = MASTER_JOB_SUB_TYPE.JOB_MASTER_ID " +
				"WHERE JOB.TEAM_ID = (SELECT ID FROM TOKEN WHERE CURRENT = 1);";
		SQLiteStatement statement = databaseHelper.getReadableDatabase().compileStatement(sql);

		return statement.simpleQueryForLong() > 0;
	}

	/**
	 * Each visit expands into one row per combination of its jobs, attributes, labour timings and
	 * waste rows. Only timings with END_TIME = 0 bring a TEAM_MEMBER. The fixed filters keep the
	 * current team's visits with status below 93 that are neither on hold nor cancelled, and the
	 * caller's clause is added after them.
	 */
	private static String buildVisitQuery(String whereClause) {
		/**
		 * The order by clause keeps the rows of each visit together, which skipVisitRows relies on.
		 */
		return "SELECT "
				+ VisitColumn.joinSelectColumns() + ","
				+ SiteDao.SiteColumn.getSelectColumns() + ","
				+ ClientMapper.ClientColumn.joinSelectList() + ", "
				+ StaffDao.StaffColumn.getContactColumns() + ","
				+ StaffDao.StaffColumn.getKamColumns() + ","
				+ JobReportRepository.JobColumn.selectColumns() + ","
				+ JobAttributeStore.JobAttributeColumn.selectListExceptJobId() + ","
				+ PickListRepository.PickListColumn.buildColumnList() + ","
				+ TeamMemberDao.TeamMemberColumn.selectColumnsWithAliases() + ","
				+ WasteUsedDao.WasteColumn.selectAllAliased()
				+ " FROM VISIT "
				+ "INNER JOIN VISIT_REPORT ON VISIT.ID = VISIT_REPORT.ID "
				+ "INNER JOIN SITE_CONTRACT ON SITE_CONTRACT_ID = SITE_CONTRACT.ID "
				+ "INNER JOIN SITE on SITE_ID = SITE.ID "
				+ "INNER JOIN CLIENT_CONTRACT on SITE_CONTRACT.CLIENT_CONTRACT_ID = CLIENT_CONTRACT.ID "
				+ "INNER JOIN CLIENT on CLIENT_CONTRACT.CLIENT_ID = CLIENT.ID "
				/*
				 * Contract manager
				 *
				 */
				+ "LEFT JOIN (STAFF_RESPONSIBILITY) AS CMR on CMR.RESPONSIBLE_FOR_RECORD_ID = SITE_CONTRACT.ID "
				+ "LEFT JOIN (STAFF)as CM on CM.ID =  CMR.STAFF_ID "
				/*
				 * KAM
				 */
				+ "LEFT JOIN (STAFF_RESPONSIBILITY) AS KAMR on KAMR.RESPONSIBLE_FOR_RECORD_ID = CLIENT_CONTRACT.ID "
				+ "LEFT JOIN (STAFF) as KAM on KAM.ID = KAMR.STAFF_ID "
				/*
				 * Job stuff
				 */
				+ "LEFT JOIN JOB on VISIT.ID = JOB.VISIT_ID "
				+ "INNER JOIN JOB_REPORT on JOB.ID = JOB_REPORT.ID "
				+ "INNER JOIN MASTER_JOB_SUB_TYPE ON JOB.JOB_SUB_TYPE_ID = MASTER_JOB_SUB_TYPE.ID "
				+ "INNER JOIN MASTER_JOB ON MASTER_JOB.ID = MASTER_JOB_SUB_TYPE.JOB_MASTER_ID "
				+ "LEFT JOIN JOB_ATTRIBUTE ON  JOB.ID = JOB_ATTRIBUTE.JOB_ID "
				+ "LEFT JOIN JOB_ATTRIBUTE_REPORT ON JOB_ATTRIBUTE.ID = JOB_ATTRIBUTE_REPORT.ID "
				+ "LEFT JOIN JOB_ATTRIBUTE_PICK_LIST_ITEM on JOB_ATTRIBUTE.PKL_HEADER_ID = JOB_ATTRIBUTE_PICK_LIST_ITEM.HEADER_ID AND JOB_ATTRIBUTE_REPORT.VALUE = JOB_ATTRIBUTE_PICK_LIST_ITEM.VALUE "
				+ "LEFT JOIN JOB_LABOUR_USED ON JOB.ID = JOB_LABOUR_USED.JOB_ID "
				+ "LEFT JOIN JOB_LABOUR_USED_TIMINGS ON JOB_LABOUR_USED_TIMINGS.JOB_LABOUR_USED_ID = JOB_LABOUR_USED.ID "
				+ "LEFT JOIN TEAM_MEMBER on TEAM_MEMBER.ID = JOB_LABOUR_USED_TIMINGS.OPERATIVE_ID AND JOB_LABOUR_USED_TIMINGS.END_TIME = 0 "
				//Waste.
				+ "LEFT JOIN WASTE_USED  ON WASTE_USED.RECORD_ID = VISIT.ID "
				+ "LEFT JOIN PICK_LIST_SPECIFIC as WASTE_TYPE on WASTE_TYPE.TYPE_ID = 1010 AND WASTE_TYPE_ID = WASTE_TYPE.ITEM_ID "
				+ "LEFT JOIN PICK_LIST_SPECIFIC as CENTER ON CENTER.TYPE_ID = 1011 AND CENTER.ITEM_ID = WASTE_DISPOSAL_CENTRE_ID "
				+ "LEFT JOIN PICK_LIST_SPECIFIC as UNIT on WASTE_USED.UNIT_PKL = UNIT.ITEM_ID AND UNIT.TYPE_ID = 1014 "
				+ "LEFT JOIN COMMENT ON COMMENT.TABLE_ID = 28 AND COMMENT.RECORD_ID = WASTE_USED.ID "
				/*
				 * End waste.
				 * Current team and onHold / cancelled
				 */
				+ "WHERE JOB.TEAM_ID = (SELECT ID FROM TOKEN WHERE TOKEN.CURRENT = 1)"
				+ " AND VISIT_REPORT.STATUS < 93 "
				+ " AND VISIT_REPORT.STATUS != " + VisitStatus.onHold.getCode() + " "
				+ "AND VISIT_REPORT.STATUS != " + VisitStatus.cancelled.getCode() + " "
				+ "AND " + whereClause + " "
				+ " ORDER BY VISIT.ID,JOB.ID,JOB_ATTRIBUTE.ID,JOB_ATTRIBUTE.ORDER_BY;";

	}

	/**
	 * Reads the visits in batches of 30 ids and emits them all, sorted, as one array.
	 *
	 * @param context
	 * @param emitter receives the visits and the completion
	 */
	private static void loadVisitsInBatches(Context context, ObservableEmitter<Job[]> emitter) {

		// Step one get the visit Ids
		int batchSize = 30;
		int startIndex = 0;
		ArrayList<Job> visits = new ArrayList<Job>();
		/**
		 * Get all the visits by Id.
		 */
		ArrayList<Integer> visitIds = getVisitIdList(context);

		// Each pass takes up to 30 ids, and only the final pass shrinks batchSize. For example, 65
		// ids are read as 0–29, 30–59, then 60–64 after batchSize becomes 5. With no ids, the loop
		// is skipped and an empty array is emitted.
		while (startIndex < visitIds.size()) {

			if (startIndex + batchSize > visitIds.size()) {
				batchSize = visitIds.size() - startIndex;
			}

			// subList shares the backing list; it is read only before the next pass.
			List<Integer> visitIdsSubSet = visitIds.subList(startIndex, startIndex + batchSize);
			startIndex += batchSize;
			/*
			 * build up the String list of ids and get the visits.
			 */
			StringBuilder idsList = new StringBuilder();
			// The subset already holds exactly batchSize ids, so both bounds stop at the same
			// index.
			for (int i = 0; i < batchSize && i < visitIdsSubSet.size(); i++) {
				if (idsList.length() > 0) {
					idsList.append(",");
				}
				idsList.append(visitIdsSubSet.get(i));
			}

			// queryVisits sorts each batch and removes duplicates only within that batch; the ids
			// are distinct, so no visit appears in two batches.
			visits.addAll(Arrays.asList(queryVisits(" VISIT.ID IN (" + idsList.toString() + ") ", new String[]{}, context)));

		}

		/*
		 * Sort them
		 */
		Collections.sort(visits, Job.byDueDate);
		// The sort runs across all batches because each batch was sorted only on its own.
		emitter.onNext(visits.toArray(new Job[visits.size()]));
		emitter.onComplete();
	}

	/**
	 * The end update, the start backfill and the warning check run in one transaction, so the end
	 * fields and the backfilled start are committed together.
	 */
	public static void completeVisit(Job job, GpsFix gpsFix, Context context) {
		//Mark the visit completed with its end location and time.
		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("UPDATE VISIT_REPORT SET " + VisitColumn.CHANGED + " = 1, " +
						VisitColumn.VISIT_END_LAT + " =?," +
						VisitColumn.VISIT_END_LONG + " =?," +
						VisitColumn.END + " = ?," +
						VisitColumn.END_CAPTURE + " = ?," +
						VisitColumn.STATUS + " = " + VisitStatus.completed.getCode() + " WHERE ID = ?;",
				new String[]{gpsFix.latitude + "", gpsFix.longitude + "", gpsFix.time + "", gpsFix.source.getCode() + "", job.getVisitId() + ""});

		// Runs inside the transaction, so it sees the end time just written.
		warnIfEndBeforeStart(db, job);

		// changes() reports rows modified by the last UPDATE, which the warning SELECT does not
		// reset. A result of 0 means no VISIT_REPORT row has this visit's id.
		SQLiteStatement q2 = db.compileStatement("SELECT changes()");
		if (q2.simpleQueryForLong() == 0) {
			Logger.info("End Update Changes nothing");
		}
		q2.close();
		//If the visit has no start yet, take it from its earliest job.
		String sql = "SELECT START_TIME, START_TIME_CAPTURE,VISIT_REPORT.ID " +
				"from VISIT_REPORT INNER JOIN JOB ON JOB.VISIT_ID = VISIT_REPORT.ID " +
				"INNER JOIN JOB_REPORT ON JOB.ID = JOB_REPORT.ID " +
				"WHERE ((START IS NULL" +
				" OR START = 0)" +
				" OR (START_CAPTURE = 0 OR START_CAPTURE IS NULL)) AND JOB_REPORT.START_TIME > 0" +
				" AND VISIT_REPORT.ID = " + job.getVisitId() + " order by JOB_REPORT.START_TIME asc;";
		// Rows exist only when START or START_CAPTURE is 0 or NULL and a job has a positive
		// START_TIME; ascending order puts the earliest job start first.
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {

			// Writes only while START or START_CAPTURE is 0 or NULL.
			SQLiteStatement update = db.compileStatement("UPDATE VISIT_REPORT SET START = ?, START_CAPTURE = ?, CHANGED = 1 WHERE ID = ? AND (" +
					"START = 0 OR START IS NULL" +
					" OR START_CAPTURE = 0 OR START_CAPTURE IS NULL);");
			// Both START and START_CAPTURE are overwritten even when only one of them was missing.
			// The guard repeated in the UPDATE's WHERE clause leaves a visit whose start fields
			// are both set untouched.
			update.bindLong(1, cursor.getInt(0));
			update.bindLong(2, cursor.getInt(1));
			update.bindLong(3, cursor.getInt(2));
			update.execute();
			update.close();

		}

		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Only the signed branch writes MANAGER_NAME and MANAGER_NOTES. Notes are quality, a space,
	 * then additionalComments, e.g. "Good" and "tidy" give "Good tidy", and Java turns a null into
	 * the text "null". Neither branch sets NO_ONE_TO_SIGN back to 0.
	 */
	public static void updateSignOff(Context context, Job job, String signatureName, String quality, String additionalComments, String comment,
									 boolean noOneToSign) {
		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		if (!noOneToSign) {
			String sql = "UPDATE VISIT_REPORT SET " + VisitColumn.CHANGED + " = 1," +
					VisitColumn.MANAGER_NAME + " = ?," +
					VisitColumn.MANAGER_NOTES + " = ?," +
					VisitColumn.COMMENT + " = ? WHERE ID = ?;";

			db.execSQL(sql, new String[]{signatureName, quality + " " + additionalComments, comment, job.getVisitId() + ""});
		} else {
			String sql = "UPDATE VISIT_REPORT SET " + VisitColumn.CHANGED + " = 1," +
					VisitColumn.COMMENT + " = ?," +
					VisitColumn.NO_ONE_TO_SIGN + " = 1 WHERE ID = ?;";

			db.execSQL(sql, new String[]{comment, job.getVisitId() + ""});
		}
	}

	/**
	 * Sets the accident flag together with the comment, so a visit never gets comments here
	 * without being flagged.
	 */
	public static void setAccidentComments(Context context, Job job, String comment) {
		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String sql = "UPDATE VISIT_REPORT SET " + VisitColumn.CHANGED + " = 1," +
				VisitColumn.ACCIDENT_ON_SITE + " = 1, " +
				VisitColumn.ACCIDENT_COMMENTS + " = ? WHERE ID = ?;";

		db.execSQL(sql, new String[]{comment, job.getVisitId() + ""});
	}

	/**
	 * Only logs through Logger.recordMessage; the row is not changed. It fires only when END is
	 * non-zero and earlier than START, reading columns by their select positions 0 to 3.
	 */
	private static void warnIfEndBeforeStart(SQLiteDatabase db, Job job) {
		// END is bracketed because it is an SQL keyword; SQLite accepts square brackets as
		// identifier quotes.
		String sql = "SELECT ID, STATUS, START, [END] FROM VISIT_REPORT WHERE [END] < START AND ID = ? AND NOT [END] = 0";
		Cursor warningCursor = db.rawQuery(sql, new String[]{job.getVisitId() + ""});
		if (warningCursor.moveToFirst()) {
			long end = warningCursor.getLong(3);
			long start = warningCursor.getLong(2);
			int status = warningCursor.getInt(1);
			Logger.recordMessage(String.format(Locale.UK, "Visit with ID: %d and status: %d has had been updated with an end time (%d) that is earlier than its start time (%d)", job.getVisitId(), status, end, start));
		}
		warningCursor.close();
	}

	/**
	 * Reads the id at the current row, so it works wherever readJobs and the other readers left
	 * the cursor inside the visit. It depends on the ORDER BY in buildVisitQuery to keep a visit's
	 * rows together.
	 */
	private static void skipVisitRows(Cursor findJobCursor) {
		int visitId = findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.ID.getAliasName()));

		// isAfterLast is tested first, so the id is never read once the cursor has run past the
		// final row.
		while (!findJobCursor.isAfterLast() && visitId == findJobCursor.getInt(findJobCursor.getColumnIndex(VisitColumn.ID.getAliasName()))) {
			findJobCursor.moveToNext();
		}
		/**
		 * Because we have moved ahead a row we need to move back one row.
		 */
		findJobCursor.moveToPrevious();

	}

	/**
	 * jobId is matched against VISIT_REPORT.ID. Unlike the other writers, this update does not set
	 * CHANGED, so getChangedCounts does not count it.
	 */
	public static void markUrlShown(int jobId, Context context) {
		MaintDatabaseHelper databaseHelper = MaintDatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("UPDATE VISIT_REPORT SET " + VisitColumn.URL_SHOWN + " = 1 WHERE ID = " + jobId + ";");
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
