package app.data;

import app.database.table.DbTable;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a record received from the server to find and update or insert or do nothing with.
 */
public final class SyncRecord {

    /**
     * For logging.
     */
    private final static String logTag = "d";

    /**
     * Source table.
     */
    public final DbTable table;

    /**
     * Phone PK.
     */
    public final int primaryKey;

    /**
     * Id from server.
     */
    public final int remoteId;

    /**
     * Phone created id.
     */
    public final long createdId;



    /**
     * Prebuilt parameters for references/updates/inserts referencing pk and remoteId.
     */
    final String[] shortKeys;

    /**
     * Prebuilt parameters for references/updates/inserts referencing pk, remoteId and createdId.
     */
    public final String[] fullKeys;

    /**
     * Prebuilt parameters for references/updates/inserts referencing pk and createId.
     */
    final String[] createdKeys;

    /**
     * Prebuilt parameters for references/updates/inserts referencing remoteId, pk and createId.
     */
    final String[] updateKeys;



    /**
     * Constructor method.
     * @param table Source table.
     * @param primaryKey Phone PK.
     * @param remoteId Id from server.
     * @param createdId Phone created id.
     */
    private SyncRecord(final DbTable table, final int primaryKey, final int remoteId, final long createdId) {
        // The key arrays are built once in fixed orders: remote id before primary key, and created
        // id last. SQL binding these must use the same placeholder order. For example, remote 42,
        // pk -3, created 1700 gives fullKeys {"42","-3","1700"}.
        this.table = table;
        this.primaryKey = primaryKey;
        this.remoteId = remoteId;
        this.createdId = createdId;

        this.shortKeys = new String[] {remoteId+"", primaryKey+""};
        this.fullKeys = new String[] {remoteId+"", primaryKey+"", createdId+""};
        this.createdKeys = new String[] {primaryKey+"", createdId+""};
        this.updateKeys = new String[] {remoteId+"", primaryKey+"", createdId+""};
    }



    /**
     * Parses the data for a given table and returns an array of SyncRecord objects.
     * @param table Some table in which the JSONArray was retrieved.
     * @param data Data for the given table.
     * @return An array of SyncRecord containing data relating to the given table.
     */
    public static SyncRecord[] parseRecords(final DbTable table, final JSONArray data) {
        // Determine column name for remote id.
        String remoteIdColumnName;
        // For an unlisted table the remote id key is "not supported". optInt then falls back to 0
        // for objects without that key, and the filter below drops them.
        switch(table) {
            case jobReport:
                remoteIdColumnName = "JobID";
                break;

            case jobLabourUsed:
                remoteIdColumnName = "LabourUsedID";
                break;

            case jobLabourUsedTimings:
                remoteIdColumnName = "LabourUsedTimingID";
                break;

            case jobAttributeReport:
                remoteIdColumnName = "JobAttributeID";
                break;

            default:
                remoteIdColumnName = "not supported";
                Logger.errorWithStack(new Exception("Table not supported " + table));
                break;
        }

        // Loop through array and create SyncRecord objects.
        List<SyncRecord> results = new ArrayList<>();
        for(int index = 0; index < data.length(); index++) {
            try {
                JSONObject current = data.getJSONObject(index);
                // optInt and optLong return 0 when a key is missing or not numeric, so absent
                // fields never throw here.
                int primaryKey = current.optInt("PhonePrimaryKey", 0);
                int remoteId = current.optInt(remoteIdColumnName, 0);
                long createdId = current.optLong("PhoneCreatedID", (long) 0);
                // Keeps only records with no phone primary key and both a server id and a phone
                // created id. For example, pk 0, remote 42, created 1700 is kept, but pk 5 or
                // remote 0 is dropped.
                if(primaryKey <= 0 && remoteId > 0 && createdId > 0) {
                    results.add(new SyncRecord(table, primaryKey, remoteId, createdId));
                }
            } catch(JSONException ex) {
                Logger.errorWithStackTag(logTag, ex);
            }
        }
        // May be empty but is never null.
        return results.toArray(new SyncRecord[results.size()]);
    }

}
