/*
 * Reads and updates records in OPERATIVES_NON_COMPLIANT. getNonCompliant returns a visit's records
 * whose job id is in a given set. updateAttemptedStartDate stamps the current time in seconds on
 * matching records and marks the affected job reports as changed. The NonCompliantColumn names
 * serve both as the select list and as the cursor lookup names.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.lansatro.NonCompliantOperative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class NonCompliantOperatives {
    public enum NonCompliantColumn {
        OPERATIVE_ID,
        JOB_ID,
        VISIT_ID,
        REASON,
        ATTEMPTED_START_DATE;

        /**
         * Produces "OPERATIVE_ID,JOB_ID,VISIT_ID,REASON,ATTEMPTED_START_DATE"; readOperative looks
         * up columns by the same names.
         */
        public static String selectList() {

            List<String> result = new ArrayList<>();

            NonCompliantColumn[] colList = values();

            for(NonCompliantColumn column : colList)
                result.add(column.name());

            return String.join(",",result);
        }
    }

    private static NonCompliantOperative readOperative(Cursor cursor) {

        return new NonCompliantOperative(
            cursor.getInt(cursor.getColumnIndex(NonCompliantColumn.OPERATIVE_ID.name())),
            cursor.getInt(cursor.getColumnIndex(NonCompliantColumn.JOB_ID.name())),
            cursor.getInt(cursor.getColumnIndex(NonCompliantColumn.VISIT_ID.name())),
            cursor.getString(cursor.getColumnIndex(NonCompliantColumn.REASON.name())),
            cursor.getInt(cursor.getColumnIndex(NonCompliantColumn.ATTEMPTED_START_DATE.name()))
        );


    }

    public static List getNonCompliant (Context context, int visitId, int[] selectedUnits) {

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();

        List<NonCompliantOperative> result = new ArrayList<>();

        // Turns the array into a comma list by stripping the brackets, e.g. [3, 7] gives "3, 7".
        // These values are matched against JOB_ID.
        String operatives = Arrays.toString(selectedUnits).replaceAll("[\\[\\]]", "");

        String sql = "SELECT " + NonCompliantColumn.selectList() + " FROM OPERATIVES_NON_COMPLIANT WHERE " +
            "JOB_ID IN " + "(" + operatives + ")" + " AND VISIT_ID = " + visitId;

        Cursor cursor = db.rawQuery(sql, new String[] {});

        while(cursor.moveToNext()) {

            NonCompliantOperative operative = readOperative(cursor);

            result.add(operative);
        }

        cursor.close();

        return result;
    }

    /**
     * Collects the distinct job, visit and operative ids of the given objects and sets each
     * object's attemptedStartDate in memory. It then writes the same timestamp to matching rows.
     * Every element must be a NonCompliantOperative or the cast throws.
     */
    public static void updateAttemptedStartDate(Context context, List list) {

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();

        // Unix time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        long timestamp = System.currentTimeMillis() / 1000;

        Set<Integer> ids = new HashSet<>();
        Set<Integer> visits = new HashSet<>();
        Set<Integer> operatives = new HashSet<>();

        for(Object o : list) {
            NonCompliantOperative operative = (NonCompliantOperative) o;
            ids.add(operative.jobId);
            visits.add(operative.visitId);
            operatives.add(operative.operativeId);

            operative.attemptedStartDate = timestamp;
        }


        // A row matches when its operative id is among the collected operatives, its job id among
        // the collected jobs, and its visit id equals the joined visit list, e.g. "(12)" for a
        // single visit.
        String sql = "UPDATE OPERATIVES_NON_COMPLIANT SET " +
            NonCompliantColumn.ATTEMPTED_START_DATE.name() + " = " + timestamp +
            " WHERE " +
            "OPERATIVE_ID IN " + "(" + TextUtils.join(", ", operatives) + ") " +
            " AND JOB_ID IN (" + TextUtils.join(", ", ids) + ") " +
            " AND VISIT_ID = (" + TextUtils.join(", ", visits) + ")" +
            ";";

        db.execSQL(sql);

        // Flags each affected job's JOB_REPORT row as changed.
        sql = "UPDATE JOB_REPORT SET " +
            "CHANGED = 1 " +
            " WHERE " +
            "ID IN " + "(" + TextUtils.join(",", ids) + ")" +
            ";";

        db.execSQL(sql);

    }

}
