/*
 * Records and checks no-access reports for visits. saveNoAccessReport stores a report with its GPS
 * fix and sets the visit report's status to the no-access code. hasAccessReport tells whether any
 * report exists for a visit. NoAccessColumn builds a prefixed select list for reading report
 * columns next to those of other tables.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.table.DbTable;
import app.database.table.VisitStatus;
import app.lansatro.GpsFix;
import app.lansatro.TokenManager;

public abstract class NoAccessReports {

    /**
     * True when at least one noAccessReport row has this VISIT_ID; the rows are counted, not read.
     */
    public static boolean hasAccessReport(Context context,long visitId) {

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();

        String sql = DbTable.noAccessReport.buildSelectWhereSql("VISIT_ID = ?");

        String[] args = new String[] {String.valueOf(visitId)};

        Cursor res = db.rawQuery(sql, args);

        int count = res.getCount();

        res.close();

        return count != 0;
    }

    public static void saveNoAccessReport (Context context, int visitId, GpsFix fix, int reason, String notes) {

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();

        // Values are positional and must follow the column order of DbTable.noAccessReport's
        // replace SQL.
        Object[] args = new Object[] {
            visitId,
            fix.time,
            fix.source.getCode(),
            fix.latitude,
            fix.longitude,
            reason,
            notes,
            TokenManager.generateUniqueId(context)
        };

        db.execSQL(DbTable.noAccessReport.buildReplaceSql(), args);

        // Runs after the report is stored and changes only the VISIT_REPORT row whose ID equals
        // visitId.
        db.execSQL("UPDATE VISIT_REPORT SET STATUS = " + VisitStatus.noAccess.getCode() + " WHERE ID = " + visitId + " ;");
    }

    public enum NoAccessColumn {
        NO_ACCESS_REASON_ID_PKL,
        LATITUDE,
        LONGITUDE,
        TIME,
        TIME_CAPTURE,
        COMMENTS,
        PHONE_CREATED_ID,
        CHANGED;

        /**
         * The NA_ prefix keeps these names from clashing with same-named columns of other tables
         * in a joined query, e.g. TIME becomes NA_TIME.
         */
        public String alias() {
            return "NA_" + name();
        }

        private String qualifiedName() {
            return TABLE + "." + name();
        }

        private String aliasedColumn() {
            return qualifiedName() + " as " + alias();
        }

        public static final String TABLE = DbTable.noAccessReport.getTableName();

        /**
         * Joins all eight columns as TABLE.NAME as NA_NAME, with commas placed only between
         * entries, so there is no leading or trailing comma.
         */
        public static String selectList() {

            StringBuilder sb = new StringBuilder();

            for(NoAccessColumn p : NoAccessColumn.values()) {

                if (sb.length() != 0)
                    sb.append(",");

                sb.append(p.aliasedColumn());
            }

            return sb.toString();
        }
    }




}
