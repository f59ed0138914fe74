/*
 * Stores job attribute report values in SQLite, swaps temporary negative ids for real ones after a
 * sync, builds SELECT column lists and turns a cursor row into a JobAttribute. insertReports and
 * remapIds each run inside one transaction on the shared MaintDatabaseHelper database. remapIds
 * also passes the same records on to VisitRepository so in-memory visits follow the new ids.
 * JobAttributeColumn sets the column aliases that readJobAttribute looks up by name, so the two
 * must change together.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.database.table.DbTable;
import app.database.table.FieldDataType;
import app.database.table.FormControlType;
import app.lansatro.AttributeOption;
import app.lansatro.JobAttribute;
import app.lansatro.VisitRepository;

public abstract class JobAttributeStore {

    /**
     * Reuses one compiled statement for every attribute, binding value, attribute id and remote id
     * to placeholders 1 to 3 of the buildMarkChangedSql text. An exception skips
     * setTransactionSuccessful, so endTransaction rolls back every row written so far. An empty
     * array commits nothing.
     */
    public static void insertReports(JobAttribute[] jobAttrs, Context context) {
        MaintDatabaseHelper db = MaintDatabaseHelper.getInstance(context);
        SQLiteDatabase writableDatabase = db.getWritableDatabase();
        writableDatabase.beginTransaction();
        SQLiteStatement insertStatement = writableDatabase.compileStatement(DbTable.jobAttributeReport.buildMarkChangedSql());

        try {
        for (JobAttribute jobAttr : jobAttrs) {
            insertStatement.bindString(1, jobAttr.getValue());
            insertStatement.bindLong(2, jobAttr.getAttributeId());
            insertStatement.bindLong(3, jobAttr.getRemoteId());
            insertStatement.execute();
            // Resets all three parameters so the next row starts from fresh bindings.
            insertStatement.clearBindings();
        }

        writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            // Runs in the finally block, so the statement is released whether the batch commits or
            // rolls back.
            insertStatement.close();
        }
    }

    /**
     * For each record, a check query confirms that a report row with the temporary id exists. Only
     * records for the jobAttributeReport table are then remapped. shortKeys supplies (new id, old
     * id) and fullKeys supplies (new id, old id, phone-created id). The ID < 0 guard leaves rows
     * that already hold a positive id untouched, so running the same records twice changes nothing
     * the second time.
     */
    public static void remapIds(Context context, SyncRecord[] utilityCreatedKeys) {
        MaintDatabaseHelper db = MaintDatabaseHelper.getInstance(context);
        SQLiteDatabase writableDatabase = db.getWritableDatabase();
        writableDatabase.beginTransaction();

        try {
        for (SyncRecord utilityCreatedKey : utilityCreatedKeys) {
            // createdKeys must hold the old ID first and the PHONE_CREATED_ID second, matching the
            // two placeholders.
            Cursor idCursor = writableDatabase.rawQuery("SELECT ID FROM JOB_ATTRIBUTE_REPORT WHERE ID = ? AND ID < 0 AND PHONE_CREATED_ID = ?;",
                    utilityCreatedKey.createdKeys);
            try {
            if (idCursor.moveToFirst()) {
                // match found, remap
                if (utilityCreatedKey.table == DbTable.jobAttributeReport) {
                    writableDatabase.execSQL("UPDATE JOB_ATTRIBUTE SET ID = ? WHERE ID = ? AND ID < 0;", utilityCreatedKey.shortKeys);
                    writableDatabase.execSQL("UPDATE JOB_ATTRIBUTE_REPORT SET ID = ? WHERE ID = ? AND ID < 0 AND PHONE_CREATED_ID = ?;", utilityCreatedKey.fullKeys);
                }
            }
            } finally {
                // Closes each record's cursor before the next one is opened, even if an update
                // throws.
                idCursor.close();
            }
        }
        writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        // Reached only after a successful commit. A failure rolls the transaction back and the
        // exception propagates past this point, so memory is not updated.
        VisitRepository visitRepository = VisitRepository.getInstance();
        visitRepository.applyAttributeChanges(utilityCreatedKeys);

    }


    /**
     * Declaration order sets the column order of selectListExceptJobId and fullSelectList.
     */
    public enum JobAttributeColumn {
        JOB_ATTR_ID,
        MASTER_JOB_ATTRIBUTE_ID,
        JOB_ID,
        JOB_ATTR_DESCRIPTION,
        EDITOR_TYPE,
        MIN_VALUE,
        MAX_VALUE,
        MANDATORY,
        JOB_ATTR_ORDER_BY,
        DEFAULT_VALUE,
        DATA_TYPE,
        PHONE_CREATED_ID,
        ATTR_PHONE_PRIMARY_KEY,
        JAT_VALUE,
        CHANGED;

        /**
         * Subset used by syncSelectList, emitted in exactly this order.
         */
        private static final JobAttributeColumn[] SYNC_COLUMNS = new JobAttributeColumn[] {
                JOB_ATTR_ID,
                JAT_VALUE,
                MASTER_JOB_ATTRIBUTE_ID,
                PHONE_CREATED_ID,
                ATTR_PHONE_PRIMARY_KEY,
                CHANGED,
                MANDATORY,
                JOB_ATTR_ORDER_BY
        };

        /**
         * Adds a comma before every entry except the first, so there is no trailing comma. For
         * example, two columns give "a,b".
         */
        public static String selectListExceptJobId() {
            StringBuilder sb = new StringBuilder();
            for (JobAttributeColumn jobAttributeColumn : values()) {
                if (jobAttributeColumn != JobAttributeColumn.JOB_ID) {
                    if (sb.length() != 0) {
                        sb.append(",");
                    }
                    sb.append(jobAttributeColumn.toSelectExpression());
                }
            }
            return sb.toString();
        }

        public static String fullSelectList() {
            StringBuilder sb = new StringBuilder();
            for (JobAttributeColumn jobAttributeColumn: values()) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(jobAttributeColumn.toSelectExpression());
            }
            return sb.toString();
        }

        /**
         * JOB_ID, CHANGED and PHONE_CREATED_ID keep their column names but are qualified by table.
         * ID, DESCRIPTION, ORDER_BY and VALUE are renamed to the enum name. Every other column is
         * emitted bare, which SQLite accepts only if exactly one table in the query has it. For
         * example, CHANGED yields "JOB_ATTRIBUTE_REPORT.CHANGED as JOB_ATTR_CHANGED".
         */
        private String toSelectExpression() {

            switch (this) {
                case JOB_ID:
                    return "JOB_ATTRIBUTE." + name() + " as " + name();
                case JOB_ATTR_ID:
                    return "JOB_ATTRIBUTE.ID as " + name();
                case JOB_ATTR_DESCRIPTION:
                    return "JOB_ATTRIBUTE.DESCRIPTION as " + name();
                case JOB_ATTR_ORDER_BY:
                    return "JOB_ATTRIBUTE.ORDER_BY as " + name();
                case JAT_VALUE:
                    return "JOB_ATTRIBUTE_REPORT.VALUE as " + name();
                case CHANGED:
                    return "JOB_ATTRIBUTE_REPORT." + name() + " as JOB_ATTR_" + name();
                case PHONE_CREATED_ID:
                    return "JOB_ATTRIBUTE_REPORT." + name() + " as " + name();
                default:
                    return name();
            }
        }

        public static String syncSelectList() {
            StringBuilder sb = new StringBuilder();
            for (JobAttributeColumn jobAttributeColumn: SYNC_COLUMNS) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(jobAttributeColumn.toSyncSelectExpression());
            }
            return sb.toString();
        }

        /**
         * Here PHONE_CREATED_ID becomes JOB_ATTR_PHONE_CREATED_ID instead of keeping its plain
         * name, so code reading sync rows must look it up through jobAttrAlias.
         */
        private String toSyncSelectExpression() {
            switch (this) {
                case PHONE_CREATED_ID:
                    return "JOB_ATTRIBUTE_REPORT." + name() + " as JOB_ATTR_" + name();
                default:
                    return toSelectExpression();
            }
        }

        /**
         * Gives the alias used for CHANGED in every list, and for PHONE_CREATED_ID in the sync
         * list.
         */
        public String jobAttrAlias() {
            return "JOB_ATTR_" + name();
        }

    }


    /**
     * Reads the cursor's current row without moving it. It returns null when the cursor is past
     * the last row or JOB_ATTR_ID is null. A null JAT_VALUE becomes "". MANDATORY counts as true
     * only when it equals 1. PickListRepository reads the selected option from the same row.
     */
    static JobAttribute readJobAttribute(Cursor cursor) {
        if (!cursor.isAfterLast() && !cursor.isNull(cursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_ID.name()))) {
            int jobAttrId = cursor.getInt(cursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_ID.name()));
            int jobId = cursor.getInt(cursor.getColumnIndex(JobAttributeColumn.JOB_ID.name()));
            String attrDescription = cursor.getString(cursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_DESCRIPTION.name()));
            FormControlType editorType = FormControlType.fromCode(cursor.getInt(cursor.getColumnIndex(JobAttributeColumn.EDITOR_TYPE.name())));
            FieldDataType dataType = FieldDataType.fromCode(cursor.getInt(cursor.getColumnIndex(JobAttributeColumn.DATA_TYPE.name())));
            String defaultValue = cursor.getString(cursor.getColumnIndex(JobAttributeColumn.DEFAULT_VALUE.name()));
            String minValue = cursor.getString(cursor.getColumnIndex(JobAttributeColumn.MIN_VALUE.name()));
            String maxValue = cursor.getString(cursor.getColumnIndex(JobAttributeColumn.MAX_VALUE.name()));
            String value = cursor.getString(cursor.getColumnIndex(JobAttributeColumn.JAT_VALUE.name()));
            value = value == null ? "" : value;
            boolean mandatory = cursor.getInt(cursor.getColumnIndex(JobAttributeColumn.MANDATORY.name())) == 1 ? true : false;
            int orderBy = cursor.getInt(cursor.getColumnIndex(JobAttributeColumn.JOB_ATTR_ORDER_BY.name()));
            int phonePrimaryKey = cursor.getInt(cursor.getColumnIndex(JobAttributeColumn.ATTR_PHONE_PRIMARY_KEY.name()));
            long reportId = cursor.getLong(cursor.getColumnIndex(JobAttributeColumn.PHONE_CREATED_ID.name()));

            AttributeOption selectedOption = PickListRepository.readPickListItem(cursor);
            return new JobAttribute(jobAttrId, orderBy, jobId, attrDescription, editorType, defaultValue, dataType, minValue, maxValue, mandatory, reportId, phonePrimaryKey, value, selectedOption);
        }
        return null;
    }

}
