package app.data;

import app.media.ImageStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.database.table.DbTable;
import app.database.table.ItemCategory;
import app.lansatro.ExpenseItem;
import app.lansatro.OptionalText;
import app.lansatro.Visit;
import app.lansatro.VisitPhoto;
import app.lansatro.VisitRepository;
import app.util.Logger;

public abstract class CostRepository {
    /**
     * Tag used for this class's log lines.
     */
    private static final String TAG = "b";

    /**
     * Constant names are the COST_SUMMARY column names read through name().
     */
    public enum CostSummaryColumn {
        ID, VISIT_NO, VISIT_CATEGORY_ID, VISIT_TYPE_ID, TENDER_ID, SITE_CONTRACT_ID,
        END_DATE, FINALISED, NO_COSTS
    }

    /**
     * Constant names are the cost item column names read through name().
     */
    public enum CostItemColumn {
        ID, VISIT_ID, COST_TYPE, COST_ITEM, COST_AMOUNT, REMARKS;


    }

    /**
     * Reads in a cost summary item from a cursor. Requires all fields to be selected.
     *
     * @param cursor  The cursor whose current position is to be read from.
     * @param context The android context, recommend the application level
     * @return Visit A read cost summary item as a visit.
     */
    private static Visit readCostSummary(Cursor cursor, Context context) {
        // Each summary row triggers further queries: three for site info, then job sub-types, job
        // names and cost items.
        int visitId = cursor.getInt(cursor.getColumnIndex(CostSummaryColumn.ID.name()));
        int siteId = cursor.getInt(cursor.getColumnIndex(CostSummaryColumn.SITE_CONTRACT_ID.name()));
        String[] infoSite = loadSiteInfo(context, siteId);


        // END_DATE is stored in seconds and Date takes milliseconds. For example, 1700000000
        // becomes 1700000000000.
        return new Visit(visitId, cursor.getInt(cursor.getColumnIndex(CostSummaryColumn.VISIT_NO.name())), cursor.getInt(cursor.getColumnIndex(CostSummaryColumn.VISIT_CATEGORY_ID.name())),
                cursor.getInt(cursor.getColumnIndex(CostSummaryColumn.TENDER_ID.name())), siteId, Integer.valueOf(infoSite[0]), new Date(cursor.getLong(cursor.getColumnIndex(CostSummaryColumn.END_DATE.name())) * 1000),
                loadJobNames(context,loadJobSubTypeIds(context, visitId)) ,infoSite[1],infoSite[2] ,loadCostItems(context, visitId));
    }

    /**
     * Reads a cost item from a cursor. Requires *. Also needs to convert costType to ItemCategory.
     *
     * @param cursor  The cursor whose current position is to be read from.
     * @param context The android context, recommend the application level
     * @return ExpenseItem The read cost item
     */
    private static ExpenseItem readCostItem(Cursor cursor, Context context) {
        // COST_AMOUNT is whole pence; dividing by 100 gives pounds, so 1250 becomes 12.5.
        return new ExpenseItem(cursor.getLong(cursor.getColumnIndex(CostItemColumn.ID.name())),
                cursor.getInt(cursor.getColumnIndex(CostItemColumn.VISIT_ID.name())), ItemCategory.fromCode(cursor.getInt(cursor.getColumnIndex(CostItemColumn.COST_TYPE.name()))),
                cursor.getInt(cursor.getColumnIndex(CostItemColumn.COST_ITEM.name())),
                lookupItemDescription(cursor.getInt(cursor.getColumnIndex(CostItemColumn.COST_ITEM.name())),
                        cursor.getInt(cursor.getColumnIndex(CostItemColumn.COST_TYPE.name())), context),
                ((double) cursor.getInt(cursor.getColumnIndex(CostItemColumn.COST_AMOUNT.name()))) / 100,
                cursor.getString(cursor.getColumnIndex(CostItemColumn.REMARKS.name())));
    }

    /**
     * Deletes attachment. This is different to a normal delete since if there is non attachment then there is nothing to delete.
     *
     * @param item    The cost item whose photos are deleted
     * @param context The android context, recommend the application level
     */
    private static void deleteAttachments(ExpenseItem item, Context context) {
        // An item with no photos leaves the loop empty, so nothing is deleted.
        VisitPhoto[] photos = PhotoDao.getPhotosByPhoneCreatedId(context, item.getRecordId());
        for (VisitPhoto photo : photos) {
            ImageStore.deletePhoto(context, photo);
        }
    }

    //---------- Load methods ------------//

    /**
     * Loads the unfinalised cost summaries without a team or of the current team, sorted by date.
     *
     * @param context The android context, recommend the application level
     * @return Visit[] Array of summarised cost visits
     */
    public static Visit[] loadSummaries(Context context) {
        // The set collapses summaries that Visit considers equal. Sorting afterwards restores an
        // order the set does not keep.
        Set<Visit> summaries = new HashSet<>();
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();

        // The left join keeps summaries with no team. Team summaries are kept only for the current
        // token.
        Cursor cursor = db.rawQuery("SELECT COST_SUMMARY.* FROM COST_SUMMARY LEFT OUTER JOIN TOKEN ON TOKEN.ID = COST_SUMMARY.TEAM_ID WHERE FINALISED = 0 AND (COST_SUMMARY.TEAM_ID IS NULL OR TOKEN.CURRENT = 1)", null);
        while (cursor.moveToNext()) {
            summaries.add(readCostSummary(cursor, context));
        }
        cursor.close();

        List<Visit> summaryList = new ArrayList<>(summaries);
        Collections.sort(summaryList, Visit.byDate);
        return summaryList.toArray(new Visit[0]);
    }

    /**
     * Internal method loads the sub_type ids.
     *
     * @param context The android context, recommend the application level
     * @param id      int of visit id
     * @return Integer[] Array containing sub type ids
     */
    private static Integer[] loadJobSubTypeIds(Context context, int id) {
        List<Integer> jobSubTypeIds = new ArrayList<>();
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor subIds = db.rawQuery("SELECT SUB_TYPE_ID FROM " + DbTable.costSummaryJobs.getTableName() + " WHERE ID = ? ;"
                , new String[]{String.valueOf(id)});

        while (subIds.moveToNext()) {
            jobSubTypeIds.add(subIds.getInt(0));
        }
        subIds.close();
        return jobSubTypeIds.toArray(new Integer[jobSubTypeIds.size()]);
    }

    /**
     * Internal method loads the job names from sub_type ids.
     *
     * @param context  The android context, recommend the application level
     * @param subtypes Integer[] list of sub type ids
     * @return OptionalText[] array containing string
     */
    private static OptionalText[] loadJobNames(Context context, Integer[] subtypes) {
        List<OptionalText> jobs = new ArrayList<>();
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // For example, sub-types 4 and 7 give the IN list "4,7". Each name comes back as "job -
        // subtype".
        String sub = TextUtils.join(",", subtypes);
        Cursor jobNames = db.rawQuery("SELECT MASTER_JOB.DESCRIPTION || " +
                " ' - ' " +
                "||  MASTER_JOB_SUB_TYPE.DESCRIPTION from " + DbTable.masterJobSubType.getTableName() + " inner join "
                + DbTable.masterJob.getTableName() + " on MASTER_JOB.ID = MASTER_JOB_SUB_TYPE.JOB_MASTER_ID where MASTER_JOB_SUB_TYPE.ID in (" + sub + ");", null);
        while (jobNames.moveToNext()) {
            jobs.add(new OptionalText(jobNames.getString(0)));
        }
        jobNames.close();
        return jobs.toArray(new OptionalText[jobs.size()]);
    }

    /**
     * Internal method loads the cost items.
     *
     * @param context The android context, recommend the application level
     * @param id      int of visit id
     * @return ExpenseItem[] array containing expenses
     */
    private static ExpenseItem[] loadCostItems(Context context, int id) {
        List<ExpenseItem> items = new ArrayList<>();
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor costItems = db.rawQuery("SELECT * FROM " + DbTable.costItem.getTableName() + " WHERE VISIT_ID = ? ;"
                , new String[]{String.valueOf(id)});

        while (costItems.moveToNext()) {
            items.add(readCostItem(costItems, context));
        }
        costItems.close();
        Collections.sort(items, ExpenseItem.sortOrder);
        return items.toArray(new ExpenseItem[items.size()]);
    }

    /**
     * Internal method loads the description of the cost item.
     *
     * @param item_id   Integer contains the item id description we want to find
     * @param type_id   Integer the item type we want to find
     * @param context   The android context, recommend the application level
     * @return String the description, or "N/A" when none is found
     */
    private static String lookupItemDescription(int item_id, int type_id, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // The category code is mapped to its form id before matching TYPE_ID.
        Cursor desc = db.rawQuery("SELECT DESCRIPTION from PICK_LIST_SPECIFIC WHERE ITEM_ID = " + item_id + " AND TYPE_ID = " +
                ItemCategory.fromCode(type_id).getFormId(), null);

        String description = "N/A";
        // If several rows match, the last one read wins. No match leaves "N/A".
        while (desc.moveToNext()) {
            description = desc.getString(desc.getColumnIndex("DESCRIPTION"));
        }
        desc.close();
        return description;
    }

    /**
     * Internal method load the attached site, site name and client name.
     *
     * @param context     Context
     * @param site_contID Integer site contract id
     * @return String[] containing Job Site Id, Client Name, Site Name
     */
    private static String[] loadSiteInfo(Context context, int site_contID) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        String[] infoSite = new String[3];
        Cursor jobSiteID = db.rawQuery("SELECT SITE.ID from SITE_CONTRACT inner join SITE on SITE.ID = SITE_CONTRACT.SITE_ID where SITE_CONTRACT.ID = ?;", new String[]{String.valueOf(site_contID)});
        if (jobSiteID.moveToFirst()) {
            infoSite[0] = jobSiteID.getString(0);
        } else {
            // "0" keeps Integer.valueOf in readCostSummary from failing when the contract has no
            // site.
            infoSite[0] = "0";
        }
        jobSiteID.close();

        Cursor clientSite = db.rawQuery("SELECT CLIENT.NAME from SITE_CONTRACT inner join CLIENT_CONTRACT on CLIENT_CONTRACT.ID = SITE_CONTRACT.CLIENT_CONTRACT_ID inner join CLIENT on CLIENT.ID = CLIENT_CONTRACT.CLIENT_ID where SITE_CONTRACT.ID = ?;", new String[]{String.valueOf(site_contID)});
        if (clientSite.moveToFirst()) {
            infoSite[1] = clientSite.getString(0);
        } else {
            infoSite[1] = "N/A";
        }
        clientSite.close();

        Cursor siteName = db.rawQuery("SELECT SITE.NAME from SITE_CONTRACT inner join SITE on SITE.ID = SITE_CONTRACT.SITE_ID where SITE_CONTRACT.ID = ?;", new String[]{String.valueOf(site_contID)});
        if (siteName.moveToFirst()) {
            infoSite[2] = siteName.getString(0);
        } else {
            infoSite[2] = "N/A";
        }
        siteName.close();
        return infoSite;
    }


    //----------- Delete methods ------------//

    /**
     * Deletes a cost item from the database and refreshes its state.
     * Also deletes any attached pictures
     *
     * @param item    ExpenseItem object we need to delete
     * @param context Context
     */
    public static void deleteCostItem(ExpenseItem item, Context context) {
        // Runs without a transaction, so each statement commits on its own.
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        Logger.infoWithTag(TAG, "deleting cost item with id -> " + item.getRecordId() + " type -> " + item.getCategory().toString());
        db.execSQL("DELETE FROM " + DbTable.costItem.getTableName() + " WHERE ID = " + item.getRecordId() + ";");
        // Photos are looked up by the item's id before the picture rows with that PHONE_CREATED_ID
        // are deleted.
        deleteAttachments(item, context);
        // remove any associated pictures
        db.execSQL("DELETE FROM "+DbTable.picture.getTableName()+" WHERE PHONE_CREATED_ID = "+item.getRecordId()+";");
        // Runs after the item is gone so the no-costs state reflects the remaining items.
        db.execSQL(DbTable.buildClearNoCostsSql());
        // Reloads summaries so the shared load state shows the deletion.
        VisitRepository.getInstance().loadState.accept(loadSummaries(context));
    }


    //----------- Save methods -------------//

    /**
     * Saves a cost item to the database and refreshes its state.
     *
     * @param item    ExpenseItem we need to save
     * @param context Context
     */
    public static void saveCostItem(ExpenseItem item, Context context) { // deal with insert and update
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        DbTable pickListSpecific = DbTable.costItem;
        SQLiteStatement cost = db.compileStatement(pickListSpecific.buildInsertSql());
        SQLiteStatement costUpdate = db.compileStatement(pickListSpecific.buildUpdateSql());

        //add to db
        db.beginTransaction();
        try {
        // The insert binds only id and sort index. The update below writes category, count, pence
        // and notes for the same id.
        cost.bindLong(1, item.getRecordId());
        cost.bindLong(2, item.getSortIndex());
        cost.execute();
        cost.clearBindings();

        costUpdate.bindLong(1, item.getCategory().getCode());
        costUpdate.bindLong(2, item.getCount());
        costUpdate.bindLong(3, item.getCostPence());
        costUpdate.bindString(4, item.getNotes());
        costUpdate.bindLong(5, item.getRecordId());
        costUpdate.execute();
        costUpdate.clearBindings();

        // Inside the same transaction, so the change mark commits together with the item.
        db.execSQL(DbTable.costSummary.buildMarkChangedSql(), new String[]{String.valueOf(item.getSortIndex())});

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            cost.close();
            costUpdate.close();
        }

        // Called after the transaction ends so the reload sees the committed item.
        VisitRepository.getInstance().loadState.accept(loadSummaries(context));
    }
}
