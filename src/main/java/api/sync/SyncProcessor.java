/*
 * Applies server sync responses to the local SQLite store and settles upload acknowledgements.
 * handleSyncData parses a download body through ResponseParser, picks writers either by request
 * type or by the arrays found under Data, and stamps each written table with the response's
 * DatePublished. handleLogin and insertReferenceData do the same for login reference data.
 * processUploadResponse maps each id array in an upload reply to a table, and markUploaded routes
 * it to visit, job, cost-summary or generic handlers, which clear CHANGED flags or delete rows
 * inside transactions.
 */
package api.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import api.sync.SomaSyncManager.RequestType;
import api.sync.SomaSyncManager.ResponseKey;

import app.data.MaintDatabaseHelper;
import app.data.WasteUsedDao;

import app.database.table.DbTable;
import app.database.table.JobStatus;
import app.database.table.VisitStatus;

import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;

import app.jobsync.ClientWriter;
import app.jobsync.CostSummaryWriter;
import app.jobsync.JobAttributeWriter;
import app.jobsync.JobDbWriter;
import app.jobsync.OperativeDbWriter;
import app.jobsync.OperativeSync;
import app.jobsync.PicklistDbWriter;
import app.jobsync.SiteDbWriter;
import app.jobsync.StaffDataSaver;
import app.jobsync.VisitSync;

import app.util.Logger;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.base.Joiner;

public abstract class SyncProcessor {
	/**
	 * Used as the debug log tag, and with "::checkKey" appended as the tag of the missing-key
	 * warning.
	 */
	private static final String TAG = "z";

	/**
	 * Only logs a warning; it never throws or alters the object, so every caller carries on with
	 * the next section.
	 */
	private static void checkKeyPresent(ResponseKey responseKey, JSONObject jSONObject) {
		StringBuilder sb = new StringBuilder();
		sb.append(TAG);
		sb.append("::checkKey");
		if (!jSONObject.has(responseKey.name())) {
			Logger.warnWithTag(sb.toString(), "Key '" + responseKey.name() + "' not in:\n" + jSONObject.toString());
		}
	}

	private static void logSyncType(String str, RequestType requestType) {
		Logger.debugWithTag(TAG, requestType.name() + " -> " + str);
	}

	/**
	 * i is the job id and i2 the status sent back for it. A zero id is recorded and skipped, a
	 * zero status is skipped silently, and a negative status is warned about and skipped. Only a
	 * positive status binds the id and runs the statement, so id 17 with status 30 clears CHANGED
	 * on job 17. The statement is reused across calls, and each bind overwrites the previous id.
	 */
	private static void markJobUploaded(int i, int i2, SQLiteStatement sQLiteStatement) {
		if (i == 0) {
			Logger.recordMessage("Job ID unexpectedly 0 in job upload response");
		} else if (i2 != 0) {
			if (i2 < 0) {
				Logger.warn("Job status " + i2 + " is negative in upload response (Job Id: " + i + ")");
				return;
			}
			Logger.debug("Job with id " + i + " (status: " + i2 + ") successfully uploaded, setting CHANGED = 0");
			sQLiteStatement.bindLong(1, i);
			sQLiteStatement.execute();
		}
	}

	/**
	 * Visit and visit-report replies share one handler, as do job and job-report replies. Cost
	 * summaries are deleted outright, and any other table has its CHANGED flags reset through a
	 * comma-joined id list.
	 */
	private static void markUploaded(Context context, JSONArray jSONArray, DbTable dbTable) {
		switch (dbTable) {
			case visitReport:
			case visit:
				markVisitsUploaded(context, jSONArray);
				break;
			case jobReport:
			case job:
				updateJobReports(context, jSONArray);
				break;
			case costSummary:
				removeCostSummaries(context, jSONArray);
				break;
			default:
				// An entry without an integer "id" is logged and left out, so the list can be
				// shorter than the array; ids 4 and 9 give the string "4, 9".
				List arrayList = new ArrayList();
				for (int i = 0; i < jSONArray.length(); i++) {
					try {
						arrayList.add(Integer.valueOf(jSONArray.getJSONObject(i).getInt("id")));
					} catch (JSONException e) {
						Logger.errorWithStack(e);
					}
				}
				String joinedIds = Joiner.on(", ").join(arrayList);
				Logger.info("Setting the following ids as uploaded on table " + dbTable + ": " + joinedIds);
				dbTable.resetChangedFlags(context, joinedIds);
				break;
		}
	}

	/**
	 * For each nonzero id, the summary, item and summary-job deletes run in that order. All ids
	 * share one transaction, so an exception before setTransactionSuccessful rolls every delete
	 * back. Entries whose id is missing or 0 are skipped.
	 */
	private static void removeCostSummaries(Context context, JSONArray jSONArray) {
		SQLiteDatabase writableDatabase = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
		SQLiteStatement compileStatement = writableDatabase.compileStatement(DbTable.buildDeleteCostSummarySql());
		SQLiteStatement compileStatement2 = writableDatabase.compileStatement(DbTable.buildDeleteCostItemsSql());
		SQLiteStatement compileStatement3 = writableDatabase.compileStatement(DbTable.buildDeleteCostSummaryJobSql());
		writableDatabase.beginTransaction();
		try {
			for (int i = 0; i < jSONArray.length(); i++) {
				int optInt = jSONArray.optJSONObject(i).optInt("id", 0);
				if (optInt != 0) {
					Logger.info("Removing all CostSummary data for id ->" + optInt);
					compileStatement.bindLong(1, optInt);
					compileStatement.execute();
					compileStatement.clearBindings();
					compileStatement2.bindLong(1, optInt);
					compileStatement2.execute();
					compileStatement2.clearBindings();
					compileStatement3.bindLong(1, optInt);
					compileStatement3.execute();
					compileStatement3.clearBindings();
				}
			}
			writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
			compileStatement.close();
			compileStatement2.close();
			compileStatement3.close();
		}
	}

	/**
	 * DatePublished is read from whichever object is passed in; when it is absent, 0 is passed as
	 * the last-sync value.
	 */
	private static void updateLastPublished(JSONObject jSONObject, DbTable dbTable, Context context) {
		dbTable.updateLastSync(Long.valueOf(jSONObject.optLong(ResponseKey.DatePublished.name(), 0)), context);
	}

	/**
	 * For each job returned: the status is validated, a completed status is rewritten to the
	 * uploaded code and the id remembered, and then markJobUploaded clears CHANGED. The repository
	 * hears about the completed ids only after the transaction block finishes normally; an
	 * exception skips the call.
	 */
	private static void updateJobReports(Context context, JSONArray jSONArray) {
		SQLiteDatabase writableDatabase = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
		SQLiteStatement compileStatement = writableDatabase.compileStatement("UPDATE JOB_REPORT SET CHANGED = 0 WHERE ID = ?;");
		SQLiteStatement compileStatement2 = writableDatabase.compileStatement("UPDATE JOB_REPORT SET STATUS = ? WHERE ID = ?;");
		writableDatabase.beginTransaction();
		ArrayList arrayList = new ArrayList();
		try {
		for (int i = 0; i < jSONArray.length(); i++) {
			JSONObject optJSONObject = jSONArray.optJSONObject(i);
			int optInt = optJSONObject.optInt("id", 0);
			int optInt2 = optJSONObject.optInt("statusID", 0);
			JobStatus.validate(optInt2);
			// The CHANGED clear that follows still receives the original statusID, not the
			// uploaded code just written.
			if (optInt2 == JobStatus.completed.getCode()) {
				Logger.info("Got completed status in upload response. Setting job " + optInt + " status to uploaded");
				arrayList.add(Integer.valueOf(optInt));
				compileStatement2.bindLong(1, JobStatus.uploaded.getCode());
				compileStatement2.bindLong(2, optInt);
				compileStatement2.execute();
			}
			markJobUploaded(optInt, optInt2, compileStatement);
		}
		writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
			compileStatement.close();
			compileStatement2.close();
		}
		VisitRepository.getInstance().markJobsUploaded((Integer[]) arrayList.toArray(new Integer[0]));
	}

	/**
	 * The token and team id are saved first. getString and getInt throw when Token or TeamID is
	 * missing, which jumps to the catch and skips all reference data. Picklist types, visit types
	 * and operatives are then saved in turn. Each of them stamps its table with the DatePublished
	 * inside Data, not the top-level one that handleSyncData uses. The elapsed time is logged in
	 * seconds, so 1530 ms shows as 1.53.
	 */
	static void handleLogin(JSONObject jSONObject, String str, Context context) {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			JSONObject optJSONObject = jSONObject.optJSONObject("Data");
			if (optJSONObject == null) {
				return;
			}
			TokenManager.saveToken(context, optJSONObject.getString(ResponseKey.Token.name()), optJSONObject.getInt(ResponseKey.TeamID.name()), str);
			JSONArray jsonArray = ResponseParser.getJsonArray(optJSONObject, ResponseKey.PicklistTypes);
			if (jsonArray != null) {
				PicklistDbWriter.savePicklistTypes(jsonArray, context);
				updateLastPublished(optJSONObject, DbTable.pickListHeaders, context);
				if (jsonArray.length() > 0) {
					Logger.debugWithTag(TAG, "inserting ->" + jsonArray.length() + " items");
				}
			} else {
				checkKeyPresent(ResponseKey.Records, optJSONObject);
			}
			JSONArray jsonArray2 = ResponseParser.getJsonArray(optJSONObject, ResponseKey.VisitTypes);
			if (jsonArray2 != null) {
				VisitSync.saveVisitTypes(jsonArray2, context);
				updateLastPublished(optJSONObject, DbTable.visitType, context);
				if (jsonArray2.length() > 0) {
					Logger.debugWithTag(TAG, "inserting ->" + jsonArray2.length() + " items");
				}
			} else {
				checkKeyPresent(ResponseKey.Records, optJSONObject);
			}
			JSONArray jsonArray3 = ResponseParser.getJsonArray(optJSONObject, ResponseKey.Operatives);
			if (jsonArray3 != null) {
				OperativeSync.saveOperatives(jsonArray3, context);
				updateLastPublished(optJSONObject, DbTable.teamMember, context);
				if (jsonArray3.length() > 0) {
					Logger.debugWithTag(TAG, "inserting ->" + jsonArray3.length() + " items");
				}
			} else {
				checkKeyPresent(ResponseKey.Records, optJSONObject);
			}
			logSyncType("login handled in " + (System.currentTimeMillis() - currentTimeMillis) / 1000.0, RequestType.Login);
		} catch (JSONException e) {
			Logger.errorWithStack(e);
		}
	}

	/**
	 * Saves the same three reference sections as handleLogin, without the token step and without a
	 * catch. A missing section is already absorbed by getJsonArray, which returns null, and counts
	 * are logged even when zero.
	 */
	static void insertReferenceData(JSONObject jSONObject, Context context) {
		JSONObject optJSONObject = jSONObject.optJSONObject("Data");
		if (optJSONObject == null) {
			return;
		}
		JSONArray jsonArray = ResponseParser.getJsonArray(optJSONObject, ResponseKey.PicklistTypes);
		if (jsonArray != null) {
			PicklistDbWriter.savePicklistTypes(jsonArray, context);
			DbTable dbTable = DbTable.pickListHeaders;
			updateLastPublished(optJSONObject, dbTable, context);
			Logger.debugWithTag(TAG, "inserting ->" + jsonArray.length() + " items into " + dbTable);
		} else {
			checkKeyPresent(ResponseKey.Records, optJSONObject);
		}
		JSONArray jsonArray2 = ResponseParser.getJsonArray(optJSONObject, ResponseKey.VisitTypes);
		if (jsonArray2 != null) {
			VisitSync.saveVisitTypes(jsonArray2, context);
			updateLastPublished(optJSONObject, DbTable.visitType, context);
			Logger.debugWithTag(TAG, "inserting ->" + jsonArray2.length() + " items into visitTypes");
		} else {
			checkKeyPresent(ResponseKey.Records, optJSONObject);
		}
		JSONArray jsonArray3 = ResponseParser.getJsonArray(optJSONObject, ResponseKey.Operatives);
		if (jsonArray3 != null) {
			OperativeSync.saveOperatives(jsonArray3, context);
			updateLastPublished(optJSONObject, DbTable.teamMember, context);
			Logger.debugWithTag(TAG, "inserting ->" + jsonArray3.length() + " items into operatives");
		} else {
			checkKeyPresent(ResponseKey.Records, optJSONObject);
		}
	}

	// Returns the visit ids received in a Visits response; empty for every other request type.
	static Integer[] handleSyncData(String str, RequestType requestType, Context context) {
		long currentTimeMillis = System.currentTimeMillis();
		Integer[] numArr = new Integer[0];
		// A body that is not a success response writes nothing, but the timing log and the orphan
		// cleanup at the end still run.
		JSONObject parseSuccessResponse = ResponseParser.parseSuccessResponse(str);
		if (parseSuccessResponse != null) {
			String optString = parseSuccessResponse.optString("Token");
			JSONObject optJSONObject = parseSuccessResponse.optJSONObject(ResponseKey.Data.name());
			if (optJSONObject == null) {
				// Without Data, only a warning is logged, naming Records and checked against the
				// top-level object.
				checkKeyPresent(ResponseKey.Records, parseSuccessResponse);
			} else {
				JSONArray jSONArray = null;
				// This one top-level timestamp stamps every table the call writes; when it is
				// absent, 0 is used.
				long optLong = parseSuccessResponse.optLong(ResponseKey.DatePublished.name(), 0);
				JSONArray optJSONArray = optJSONObject.optJSONArray(ResponseKey.Records.name());
				// A Records array marks a flat single-table reply, handled by the request-type
				// switch below. Without it, only Visits and JobTypes replies are read, as keyed
				// sections.
				if (optJSONArray == null) {
					if (requestType == RequestType.Visits) {
						// Sections are handled in this fixed order, so visits are saved before
						// operativesNonCompliant reads them again. An absent key only logs a
						// warning. The jobs writer also receives the top-level Token string.
						for (ResponseKey responseKey : new ResponseKey[]{ResponseKey.visits, ResponseKey.jobs, ResponseKey.jobAttributes, ResponseKey.jobLabour, ResponseKey.jobLabourTiming, ResponseKey.operativesNonCompliant, ResponseKey.personResponsibilities, ResponseKey.waste}) {
							JSONArray optJSONArray2 = optJSONObject.optJSONArray(responseKey.name());
							if (optJSONArray2 != null) {
								if (optJSONArray2.length() > 0) {
									Logger.debugWithTag(TAG, "inserting ->" + optJSONArray2.length() + " items into " + responseKey.name());
								}
								switch (responseKey) {
									case visits:
										numArr = VisitSync.parseVisitIds(optJSONArray2);
										VisitSync.saveVisits(optJSONArray2, context);
										DbTable.visit.updateLastSync(Long.valueOf(optLong), context);
										// continue here and break in the other cases both move on
										// to the next key, since nothing follows the switch in the
										// loop body.
										continue;
									case jobs:
										JobDbWriter.saveJobReports(optJSONArray2, optString, context);
										DbTable.job.updateLastSync(Long.valueOf(optLong), context);
										break;
									case jobAttributes:
										JobAttributeWriter.saveJobAttributes(optJSONArray2, context);
										// Job attributes stamp the job table, the same as jobs do.
										DbTable.job.updateLastSync(Long.valueOf(optLong), context);
										break;
									case jobLabour:
										JobDbWriter.saveJobLabourUsed(optJSONArray2, context);
										DbTable.jobLabourUsed.updateLastSync(Long.valueOf(optLong), context);
										break;
									case jobLabourTiming:
										JobDbWriter.saveJobLabourUsedTimings(optJSONArray2, context);
										DbTable.jobLabourUsedTimings.updateLastSync(Long.valueOf(optLong), context);
										break;
									case operativesNonCompliant:
										// Non-compliant rows for the visits in this same reply are
										// deleted before the new rows are saved. Re-sent visits
										// therefore do not keep rows the server no longer lists.
										// The visit list is read again from Data rather than
										// reused from the visits case.
										JSONArray optJSONArray3 = optJSONObject.optJSONArray(ResponseKey.visits.name());
										if (optJSONArray3 != null) {
											jSONArray = optJSONArray3;
										}
										OperativeDbWriter.deleteOperativesNonCompliant(VisitSync.parseVisitIds(jSONArray), context);
										OperativeDbWriter.saveOperativesNonCompliant(optJSONArray2, context);
										DbTable.operativesNonCompliant.updateLastSync(Long.valueOf(optLong), context);
										break;
									case personResponsibilities:
										StaffDataSaver.saveStaffResponsibilities(optJSONArray2, context);
										DbTable.staffResponsibility.updateLastSync(Long.valueOf(optLong), context);
										break;
									case waste:
										WasteUsedDao.saveFromJson(optJSONArray2, context);
										DbTable.wasteUsed.updateLastSync(Long.valueOf(optLong), context);
										break;
									default:
								}
							} else {
								checkKeyPresent(responseKey, optJSONObject);
							}
						}
						// The whole string is handed to deleteVisitsByIds as it is; nothing is
						// deleted when the key is absent or the string has no characters.
						String optString2 = optJSONObject.optString("DeletedVisitIDs", null);
						if (optString2 != null && !optString2.isEmpty()) {
							Logger.info("Deleting " + optString2.length() + "visits");
							VisitSync.deleteVisitsByIds(context, optString2);
						}
					} else if (requestType == RequestType.JobTypes) {
						// Only JobTypes stamps a last-sync time; sub-types and sub-type attributes
						// are saved without one.
						for (ResponseKey responseKey2 : new ResponseKey[]{ResponseKey.JobTypes, ResponseKey.JobSubTypes, ResponseKey.JobSubTypeAttributes}) {
							JSONArray optJSONArray4 = optJSONObject.optJSONArray(responseKey2.name());
							if (optJSONArray4 != null) {
								if (optJSONArray4.length() > 0) {
									Logger.debugWithTag(TAG, "inserting ->" + optJSONArray4.length() + " items into " + responseKey2.name());
								}
								switch (responseKey2) {
									case JobTypes:
										JobDbWriter.saveMasterJobs(optJSONArray4, context);
										DbTable.masterJob.updateLastSync(Long.valueOf(optLong), context);
										break;
									case JobSubTypes:
										JobDbWriter.saveMasterJobSubTypes(optJSONArray4, context);
										break;
									case JobSubTypeAttributes:
										JobDbWriter.saveMasterJobAttributes(optJSONArray4, context);
										break;
								}
							} else {
								checkKeyPresent(responseKey2, optJSONObject);
							}
						}
					}
				} else {
					// Each flat request type has one writer and one table stamp. VisitCosts passes
					// the Token and stamps both cost tables. Any other type writes nothing, though
					// the item count below is still logged.
					switch (requestType) {
						case Clients:
							ClientWriter.saveClients(optJSONArray, context);
							DbTable.client.updateLastSync(Long.valueOf(optLong), context);
							break;
						case ClientContracts:
							ClientWriter.saveClientContracts(optJSONArray, context);
							DbTable.clientContract.updateLastSync(Long.valueOf(optLong), context);
							break;
						case Sites:
							SiteDbWriter.saveSites(optJSONArray, context);
							DbTable.site.updateLastSync(Long.valueOf(optLong), context);
							break;
						case SiteContracts:
							SiteDbWriter.saveSiteContracts(optJSONArray, context);
							DbTable.siteContract.updateLastSync(Long.valueOf(optLong), context);
							break;
						case PickListItems:
							PicklistDbWriter.savePicklistItems(optJSONArray, context);
							DbTable.pickListItem.updateLastSync(Long.valueOf(optLong), context);
							break;
						case JobAttributePickListItems:
							JobAttributeWriter.saveJobAttributePickListItems(optJSONArray, context);
							DbTable.jobAttributePickListItem.updateLastSync(Long.valueOf(optLong), context);
							break;
						case Staff:
							StaffDataSaver.saveStaff(optJSONArray, context);
							DbTable.staff.updateLastSync(Long.valueOf(optLong), context);
							break;
						case VisitCosts:
							CostSummaryWriter.saveCostSummaries(optJSONArray, optString, context);
							DbTable.costSummary.updateLastSync(Long.valueOf(optLong), context);
							DbTable.costSummaryJobs.updateLastSync(Long.valueOf(optLong), context);
							break;
						default:
							break;
					}
					Logger.debug("Inserting " + optJSONArray.length() + " items from JSON response");
				}
			}
		}
		logSyncType("handled in " + (System.currentTimeMillis() - currentTimeMillis) / 1000.0, requestType);
		// Runs after every call, whatever the request type and even when the body failed to parse.
		VisitSync.deleteOrphanedJobs(context);
		return numArr;
	}

	/**
	 * A null reply does nothing. ImmutableMap keeps insertion order, so visits are marked first
	 * and cost summaries last. An absent or empty array is skipped. JobIDs maps to jobReport and
	 * so reaches updateJobReports.
	 */
	public static void processUploadResponse(Context context, JSONObject jSONObject) {
		if (jSONObject != null) {
			Iterator iterator = new ImmutableMap.Builder().put("VisitIDs", DbTable.visit).put("JobIDs", DbTable.jobReport).put("JobAttributeIDs", DbTable.jobAttributeReport).put("JobLabourIDs", DbTable.jobLabourUsed).put("JobLabourTimingIDs", DbTable.jobLabourUsedTimings).put("WasteIDs", DbTable.wasteUsed).put("VisitCostIDs", DbTable.costSummary).build().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				JSONArray optJSONArray = jSONObject.optJSONArray((String) entry.getKey());
				if (optJSONArray != null && optJSONArray.length() > 0) {
					markUploaded(context, optJSONArray, (DbTable) entry.getValue());
				}
			}
		}
	}

	/**
	 * For each visit: the status is validated, and matching no-access reports are deleted. A
	 * status at or above completed is promoted to uploaded. STATUS is then written and CHANGED
	 * cleared, but only when the id is nonzero and the status positive. All of this runs in one
	 * transaction.
	 */
	private static void markVisitsUploaded(Context context, JSONArray jSONArray) {
		SQLiteDatabase writableDatabase = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
		SQLiteStatement compileStatement = writableDatabase.compileStatement("UPDATE VISIT_REPORT SET STATUS = ?,CHANGED = 0 WHERE ID = ? ;");
		writableDatabase.beginTransaction();
		try {
		for (int i = 0; i < jSONArray.length(); i++) {
			JSONObject optJSONObject = jSONArray.optJSONObject(i);
			int optInt = optJSONObject.optInt("id", 0);
			int optInt2 = optJSONObject.optInt("statusID", 0);
			VisitStatus.validate(optInt2);
			long optLong = optJSONObject.optLong("NoAccessPhoneCreatedID", 0);
			// The phone-created id is concatenated as a number, and 0 is used when it is absent.
			// Rows with CHANGED = 0 match on every iteration, whatever the id, and the delete runs
			// even for entries with id 0.
			writableDatabase.execSQL("DELETE FROM " + DbTable.noAccessReport.getTableName() + " WHERE " + "PHONE_CREATED_ID" + " = " + optLong + " OR " + "CHANGED" + " = 0;");
			// When the id is nonzero and the status is positive and not below the completed code,
			// the status becomes the uploaded code. Lower positive statuses are written unchanged.
			if (!(optInt == 0 || optInt2 <= 0 || optInt2 < VisitStatus.completed.getCode())) {
				optInt2 = VisitStatus.uploaded.getCode();
			}
			if (optInt != 0 && optInt2 > 0) {
				compileStatement.bindLong(1, optInt2);
				compileStatement.bindLong(2, optInt);
				Logger.debug("Updating visit with id " + optInt + " and status " + optInt2);
				compileStatement.execute();
				// Only a written status of 50 or more, after promotion, is passed on to the
				// repository, one id per call.
				if (optInt2 >= 50) {
					VisitRepository.getInstance().markVisitsUploaded(new int[]{optInt});
				}
			}
		}
		writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
			compileStatement.close();
		}
	}
}
