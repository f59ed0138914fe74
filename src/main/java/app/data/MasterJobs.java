/*
 * Loads the master job catalogue from the local database into a static array, groups it into
 * sorted sections for display, and copies chosen listings into a visit as phone-created job rows.
 * queryMasterJobs runs one joined query ordered by job, sub type and attribute order, and readJob
 * walks consecutive rows of one sub type to gather its attributes. loadMasterJobs must run before
 * getJobs, which otherwise returns an empty list. saveJobs writes job, job report, labour and
 * attribute rows in one transaction, using ids counting down from below the current table minimum,
 * then refreshes the visit held by VisitRepository.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.database.table.DbTable;
import app.database.table.FieldDataType;
import app.database.table.FormControlType;
import app.database.table.JobType;
import app.lansatro.AttributeDefinition;
import app.lansatro.Job;
import app.lansatro.JobListing;
import app.lansatro.JobSection;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static methods for persisting job related data on a local device.
 */
public abstract class MasterJobs {

    private static final String TAG = "j";

    /**
     * Catalogue filled by loadMasterJobs; it is null until then, and getJobs treats null as empty.
     */
    private static JobListing[] masterJobs;

    /**
     * Each listing becomes one JOB row, one JOB_REPORT row, one labour-used row, and one attribute
     * row plus one attribute report row per attribute definition. Binding is by position, so the
     * indexes below follow the column order of the SQL that DbTable builds.
     */
    public static void saveJobs (JobListing[] masterJobs, int visitId, Context context) {

        Logger.debugWithTag(TAG, "masterJobs count -> " + masterJobs.length);

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        // New job and attribute ids start two below the smallest existing id and then count down,
        // so they cannot clash with rows already stored. For example, a minimum of -5 gives the
        // first job -7 and the next -8.
        int virtualId = (int) DatabaseUtils.longForQuery(db, DbTable.job.buildMinIdSql(), null);
        int virtualAttrId = (int) DatabaseUtils.longForQuery(db, DbTable.jobAttribute.buildMinIdSql(), null);
        // The labour-used start id comes from a helper query rather than a MIN query, but it is
        // lowered by 2 and counted down in the same way.
        int virtualEquipmentId = MaintDatabaseHelper.getInstance(context).queryFirstInt(DbTable.jobLabourUsed);

        virtualId -= 2;
        virtualAttrId -= 2;
        virtualEquipmentId -= 2;

        // All statements run in one transaction, so a failure partway leaves none of the new rows.
        // endTransaction in the finally rolls back unless setTransactionSuccessful was reached.
        db.beginTransaction();

        SQLiteStatement jobStatement = db.compileStatement(DbTable.job.buildReplaceSql());
        // Each report row reuses its job's id and starts with CHANGED = 1 and status 40. REPLACE
        // overwrites any report already stored under that id.
        SQLiteStatement jobChangeStatement = db.compileStatement(
            "REPLACE INTO JOB_REPORT " +
                "(ID,PHONE_CREATED_ID,CHANGED,STATUS)" +
                "VALUES(?,?,1,40);"
        );

        SQLiteStatement attrStatement = db.compileStatement(DbTable.jobAttribute.buildReplaceSql());

        // Each new attribute report starts with an empty VALUE and CHANGED = 1.
        SQLiteStatement attrChangeStatement = db.compileStatement(
            "REPLACE INTO " + DbTable.jobAttributeReport.getTableName() +
                    "(ID,PHONE_CREATED_ID,VALUE,CHANGED)" +
                    "VALUES(?,?,'',1);"
        );

        SQLiteStatement equipmentStatement = db.compileStatement(
            DbTable.jobLabourUsed.buildInsertIgnoreSql()
        );

        try {
        for (JobListing masterJob : masterJobs) {

            jobStatement.bindLong(1, virtualId);
            jobStatement.bindLong(2, TokenManager.getTokenId(context));
            jobStatement.bindLong(3, masterJob.itemId);
            jobStatement.bindLong(4, visitId);
            jobStatement.bindLong(5, 0);
            jobStatement.bindLong(6, 0);
            jobStatement.bindLong(7, 0);
            jobStatement.bindLong(8, 0);
            jobStatement.bindLong(9, 0);
            jobStatement.bindLong(10, 0);
            jobStatement.bindString(11, "");
            jobStatement.bindLong(12, virtualId);

            jobStatement.execute();
            // clearBindings after each execute resets the reused statement so no value carries
            // over to the next listing.
            jobStatement.clearBindings();

            jobChangeStatement.bindLong(1, virtualId);
            jobChangeStatement.bindLong(2, TokenManager.generateUniqueId(context));
            jobChangeStatement.execute();
            jobChangeStatement.clearBindings();

            // One labour-used row per job, linked to the new job at position 2. Its own virtual id
            // is bound at positions 1 and 5.
            equipmentStatement.bindLong(1, virtualEquipmentId);
            equipmentStatement.bindLong(2, virtualId);

            equipmentStatement.bindLong(3, TokenManager.getTokenId(context));
            equipmentStatement.bindLong(4, TokenManager.generateUniqueId(context));
            equipmentStatement.bindLong(5, virtualEquipmentId);

            equipmentStatement.execute();
            equipmentStatement.clearBindings();

            // Each counter is lowered right after use, which keeps ids unique within the batch.
            virtualEquipmentId--;

            // Attribute ids run on their own counter across all listings. With the -5 minimum
            // above, a first listing with three attributes takes -7, -8 and -9, and the next
            // listing continues from -10.
            for(AttributeDefinition attr : masterJob.attributes) {

                attrStatement.bindLong(1, virtualAttrId);
                attrStatement.bindLong(2, attr.attributeId);
                attrStatement.bindLong(3, virtualId);
                attrStatement.bindString(4, attr.name);
                attrStatement.bindLong(5, attr.type.getCode());
                attrStatement.bindString(6, attr.placeholder);
                attrStatement.bindString(7, attr.format);
                // The boolean is stored as 1 or 0.
                attrStatement.bindLong(8, attr.required ? 1 : 0);
                attrStatement.bindLong(9, attr.maxValue);
                attrStatement.bindString(10, attr.description);
                attrStatement.bindLong(11, attr.valueType.getCode());
                attrStatement.bindLong(12, attr.minValue);
                attrStatement.bindLong(13, virtualAttrId);

                attrStatement.execute();
                attrStatement.clearBindings();

                // The attribute report shares the attribute's id, so the two rows pair one to one.
                attrChangeStatement.bindLong(1, virtualAttrId);

                attrChangeStatement.bindLong(2, TokenManager.generateUniqueId(context));
                attrChangeStatement.execute();
                attrChangeStatement.clearBindings();

                virtualAttrId--;
            }

            virtualId--;
        }

        // Reached only if every statement in the loop executed without throwing.
        db.setTransactionSuccessful();
        } finally {
            // Ends the transaction first, then closes all five statements whether or not the loop
            // failed.
            db.endTransaction();
            jobStatement.close();
            jobChangeStatement.close();
            attrStatement.close();
            attrChangeStatement.close();
            equipmentStatement.close();
        }

        // After the write, the visit cached by VisitRepository, if present, has its jobs reloaded
        // from the database and its status recomputed, and it is passed to the visits-changed
        // consumer.
        Job visit = VisitRepository.getInstance().findVisitById(visitId);
        if (visit!=null) {
            visit.setJobs(JobReportRepository.loadJobsById(context,visitId));
            visit.updateStatus();
            VisitRepository.getInstance().getVisitsChanged().accept(visit);
        }
    }

    /**
     * Reads one listing starting at the cursor's current row, then advances through the following
     * rows of the same sub type to collect attributes. It leaves the cursor on the last row it
     * consumed, so the caller's moveToNext lands on the next sub type. This relies on the query
     * ordering rows by job and sub type.
     */
    private static JobListing readJob(Cursor cursor) {


        int masterJobId = cursor.getInt(cursor.getColumnIndex(MasterJobColumn.M_ID.name()));

        int subTypeId = cursor.getInt(cursor.getColumnIndex(MasterJobColumn.SUB_TYPE_ID.name()));

        String jobDesc = cursor.getString(cursor.getColumnIndex(MasterJobColumn.JOB_DESC.name()));

        String subTypeDesc = cursor.getString(cursor.getColumnIndex(MasterJobColumn.SUB_TYPE_DESC.name()));

        // IS_EW is passed as the active argument and IS_OP as featured; getJobs filters
        // extra-works lists on the first and maintenance-visit lists on the second.
        int active = cursor.getInt(cursor.getColumnIndex(MasterJobColumn.IS_EW.name()));

        int featured = cursor.getInt(cursor.getColumnIndex(MasterJobColumn.IS_OP.name()));

        List<AttributeDefinition> attrList = new ArrayList<>(0);

        // A sub type with no attributes yields one row with NULL attribute columns from the LEFT
        // JOIN. readAttribute returns null for it, so the loop is skipped and the list stays
        // empty.
        AttributeDefinition attr = readAttribute(cursor);

        while (attr!=null) {

            attrList.add(attr);

            // For example, with rows for sub type 7 (attributes A and B) followed by sub type 8:
            // after B the cursor moves to the first 8 row, steps back to B and breaks, and the
            // caller's next moveToNext reaches the 8 row.
            cursor.moveToNext();
            //if there are no more rows or the next sub_type is different, step back and break.
            if (cursor.isAfterLast() || subTypeId != cursor.getInt(cursor.getColumnIndex(MasterJobColumn.SUB_TYPE_ID.name()))) {
                cursor.moveToPrevious();
                break;
            }
            attr = readAttribute(cursor);
        }

        return new JobListing(masterJobId,
            subTypeId,
            jobDesc,
            subTypeDesc,
            attrList.toArray(new AttributeDefinition[attrList.size()]),
            active,
            featured);
    }

    /**
     * The LEFT JOIN keeps enabled sub types that have no attributes. Ordering by job id, sub type
     * id and attribute ORDER_BY is what lets readJob group consecutive rows into one listing per
     * sub type.
     */
    private static JobListing[] queryMasterJobs(Context context) {

        List<JobListing> list = new ArrayList<>();

        String sql = "SELECT " +
                "MASTER_JOB.ID as M_ID," +
                "MASTER_JOB_SUB_TYPE.ID as SUB_TYPE_ID, " +
                "MASTER_JOB.DESCRIPTION as JOB_DESC," +
                "MASTER_JOB_SUB_TYPE.DESCRIPTION as SUB_TYPE_DESC," +
                "MASTER_JOB_ATTRIBUTE.ID as ATTR_ID," +
                "PKL_HEADER_ID," +
                "EDITOR_TYPE," +
                "MIN_VALUE," +
                "MAX_VALUE," +
                "MANDATORY," +
                "ORDER_BY," +
                "DEFAULT_VALUE," +
                "DATA_TYPE," +
                "MASTER_JOB_ATTRIBUTE.DESCRIPTION as ATTR_DESC," +
                "MASTER_JOB_SUB_TYPE.IS_EXTRA_WORKS as IS_EW, " +
                "MASTER_JOB_SUB_TYPE.IS_OPERATIONS as IS_OP" +
                " from MASTER_JOB " +
                "INNER JOIN MASTER_JOB_SUB_TYPE  on MASTER_JOB.ID = MASTER_JOB_SUB_TYPE.JOB_MASTER_ID " +
                "LEFT JOIN MASTER_JOB_ATTRIBUTE " +
                "on MASTER_JOB_SUB_TYPE.ID = MASTER_JOB_ATTRIBUTE.MASTER_JOB_SUB_TYPE" +
                " WHERE MASTER_JOB_SUB_TYPE.DISABLED = 0 order by M_ID,MASTER_JOB_SUB_TYPE.ID,MASTER_JOB_ATTRIBUTE.ORDER_BY";

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);

        // Each readJob call consumes every row of one sub type.
        while (cursor.moveToNext()) {
            JobListing masterJob = readJob(cursor);
            list.add(masterJob);
        }
        cursor.close();

        return list.toArray(new JobListing[list.size()]);
    }

    /**
     * Returns null when ATTR_ID is NULL, which the LEFT JOIN produces for a sub type with no
     * attributes. The enum names used for lookups must match the column names and aliases in
     * queryMasterJobs' select list.
     */
    private static AttributeDefinition readAttribute(Cursor cursor) {

        if(cursor.isNull(cursor.getColumnIndex(MasterJobAttributeColumn.ATTR_ID.name())))
            return null;

        return new AttributeDefinition(
            cursor.getInt(cursor.getColumnIndex(MasterJobAttributeColumn.ATTR_ID.name())),
            FormControlType.fromCode(cursor.getInt(cursor.getColumnIndex(MasterJobAttributeColumn.EDITOR_TYPE.name()))),
            cursor.getString(cursor.getColumnIndex(MasterJobAttributeColumn.ATTR_DESC.name())),
            cursor.getString(cursor.getColumnIndex(MasterJobAttributeColumn.DEFAULT_VALUE.name())),
            FieldDataType.fromCode(cursor.getInt(cursor.getColumnIndex(MasterJobAttributeColumn.DATA_TYPE.name()))),
            cursor.getString(cursor.getColumnIndex(MasterJobAttributeColumn.MIN_VALUE.name())),
            cursor.getString(cursor.getColumnIndex(MasterJobAttributeColumn.MAX_VALUE.name())),
            cursor.getInt(cursor.getColumnIndex(MasterJobAttributeColumn.MANDATORY.name())) == 1,
            cursor.getInt(cursor.getColumnIndex(MasterJobAttributeColumn.PKL_HEADER_ID.name())),
            cursor.getInt(cursor.getColumnIndex(MasterJobAttributeColumn.ORDER_BY.name()))
        );
    }

    /**
     * Replaces the cached catalogue that getJobs reads. Call it before getJobs, and again after
     * the master tables change.
     */
    public static void loadMasterJobs(Context context) {
        masterJobs = queryMasterJobs(context);
        getJobs(JobType.noType);
    }

    /**
     * Lookups use name(), so these must equal the column aliases in queryMasterJobs.
     */
    private enum MasterJobColumn {
        M_ID,
        JOB_DESC,
        SUB_TYPE_DESC,
        SUB_TYPE_ID,
        IS_EW,
        IS_OP
    }

    private enum MasterJobAttributeColumn {
        ATTR_ID,
        EDITOR_TYPE,
        MIN_VALUE,
        MAX_VALUE,
        MANDATORY,
        ORDER_BY,
        DEFAULT_VALUE,
        DATA_TYPE,
        ATTR_DESC,
        PKL_HEADER_ID
    }

    /**
     * Filters the catalogue by job type, then groups listings into sections. A listing is added to
     * every existing section whose matchesGroup accepts it, and starts a new section only when
     * none does. Types other than maintenanceVisit and extraWorks, such as noType, keep every
     * listing.
     */
    public static ArrayList getJobs(JobType jobType) {
        ArrayList<JobSection> sections = new ArrayList<>();
        boolean addNew;
        if(masterJobs!=null) {
            for(JobListing masterJob : masterJobs) {

                switch(jobType) {
                    case maintenanceVisit:
                        if(!masterJob.featured)
                            continue;
                        break;
                    case extraWorks:
                        if(!masterJob.active)
                            continue;
                        break;
                }

                addNew = true;

                for(JobSection jobSection : sections) {
                    if(jobSection.matchesGroup(masterJob)) {
                        jobSection.addListing(masterJob);
                        addNew = false;
                    }
                }
                if(addNew)
                    sections.add(new JobSection(masterJob));
            }
        }

        Collections.sort(sections, JOB_COMPARATOR);

        return sections;
    }

    /**
     * Sorts sections by title with String.compareTo, which is case-sensitive, so "Zinc" sorts
     * before "alpha".
     */
    private static final Comparator JOB_COMPARATOR = (Comparator<JobSection>)
        (o1, o2) -> compareJobs(o1, o2);

    private static int compareJobs(final JobSection o1, final JobSection o2) {
        return o1.getTitle().compareTo(o2.getTitle());
    }
}
