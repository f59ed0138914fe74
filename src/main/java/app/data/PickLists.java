/*
 * Caches pick list data from the local database in static fields. Header-based items come from
 * PICK_LIST_ITEM joined to their headers; specific items come from PICK_LIST_SPECIFIC and are
 * split by item type into equipment, material and waste arrays. Each getter loads on first use and
 * then returns the same array. reloadPickListItems refreshes the header-based cache, while a
 * per-type array, once built, is kept even if loadSpecificItems runs again.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.database.table.DbTable;
import app.lansatro.JobSummary;
import app.lansatro.LookupItem;
import app.lansatro.NamedRef;

import app.stream.EnumStream;

import java.util.ArrayList;
import java.util.List;

/**
 * A cache of the pick lists stored in the local database.
 * Two types of picklists are distinguished: specific and header_based.
 */
public abstract class PickLists {

    /**
     * Each ref replaces the header row with the same id. The statement is closed before the
     * transaction ends, and only a loop that finishes commits.
     */
    public static void savePickListHeaders(NamedRef[] refs, Context context) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(DbTable.pickListHeaders.buildReplaceSql());
            for (NamedRef pkl : refs) {
                statement.bindLong(1, pkl.id);
                statement.bindString(2, pkl.name);
                statement.execute();
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
    }

    private static List queryPickListItems(Context context) {
        // These indexes follow the select list order of the join query below, so changing the
        // SELECT means changing them too.
        int PKL_ITEM_ID = 0;
        int PKL_HEADER_ID = 1;
        int PKL_HEADER_DESC = 2;
        int PKL_ITEM_DESC = 3;
        int PKL_ITEM_CODE = 4;
        int INT_ONE = 5;
        int INT_TWO = 6;

        final String PKL_ITEM_JOIN_QUERY =
            "SELECT PICK_LIST_ITEM.ID, PICK_LIST_HEADERS.ID AS H_ID, PICK_LIST_HEADERS.DESCRIPTION AS H_DESC, PICK_LIST_ITEM.DESCRIPTION, PICK_LIST_ITEM.CODE, PICK_LIST_ITEM.INTEGER_ONE, PICK_LIST_ITEM.INTEGER_TWO " +
                "FROM PICK_LIST_HEADERS INNER JOIN PICK_LIST_ITEM ON PICK_LIST_HEADERS.ID = PICK_LIST_ITEM.HEADER_ID " +
                    "ORDER BY PICK_LIST_ITEM.ID,ORDER_BY ";

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.rawQuery(PKL_ITEM_JOIN_QUERY, null);

        List<JobSummary> tags = new ArrayList<>();

        NamedRef lastHeader = null;
        JobSummary masterItemTag = null;
        while (cursor.moveToNext()) {
            if (!cursor.isAfterLast()) {
                int pklItem = cursor.getInt(PKL_ITEM_ID);
                int pklHeader = cursor.getInt(PKL_HEADER_ID);
                String pklHeaderDesc = cursor.getString(PKL_HEADER_DESC);
                String pklItemDesc = cursor.getString(PKL_ITEM_DESC);
                String code = cursor.getString(PKL_ITEM_CODE);

                int one = cursor.getInt(INT_ONE);
                int two = cursor.getInt(INT_TWO);


                boolean mandatory = true;

                // Consecutive rows with the same header share one NamedRef, and a new one is made
                // when the header id changes. Because rows are ordered by item id, one header's
                // rows need not be adjacent and may get separate NamedRef objects with equal ids.
                if (lastHeader == null || lastHeader.id != pklHeader)
                    lastHeader = new NamedRef(pklHeader, pklHeaderDesc);

                masterItemTag = new JobSummary(pklItem, pklItemDesc, 1, mandatory, lastHeader, code, one, two);

                tags.add(masterItemTag);
            }
        }

        cursor.close();

        return tags;
    }

    /**
     * All rows of PICK_LIST_SPECIFIC, filled by loadSpecificItems; the per-type arrays below are
     * filtered from it.
     */
    private static LookupItem[] specificItems;

    private static LookupItem[] materials;

    private static LookupItem[] equipments;

    /**
     * Loads specificItems on first need, then returns a new array of the items whose type equals
     * type, in table order. A type with no items gives an empty array.
     */
    private static LookupItem[] loadSpecific(LookupItem.ItemType type, Context context) {

        List<LookupItem> list = new ArrayList<>();

        if (specificItems == null)
            loadSpecificItems(context);

        for (LookupItem item : specificItems) {
            if (item.type == type)
                list.add(item);
        }
        return list.toArray(new LookupItem[list.size()]);
    }

    /**
     * Cached after the first call, so later calls return the same array even if the table changes.
     */
    public static LookupItem[] getEquipments(Context context) {

        if (equipments == null) {
            equipments = loadSpecific(LookupItem.ItemType.equipments, context);
        }
        return equipments;
    }

    public static LookupItem[] getMaterials(Context context) {
        if (materials == null) {
            materials = loadSpecific(LookupItem.ItemType.materials, context);
        }
        return materials;
    }

    private static LookupItem[] wasteDisposalCentres;

    private static LookupItem[] wasteTypes;

    private static LookupItem[] wasteUnits;

    public static LookupItem[] getWasteDisposalCentres(Context context) {
        if (wasteDisposalCentres == null) {
            wasteDisposalCentres = loadSpecific(LookupItem.ItemType.wasteDisposalCentres, context);
        }
        return wasteDisposalCentres;
    }

    public static LookupItem[] getWasteTypes(Context context) {
        if (wasteTypes == null) {
            wasteTypes = loadSpecific(LookupItem.ItemType.wasteTypes, context);
        }
        return wasteTypes;
    }

    public static LookupItem[] getWasteUnits(Context context) {
        if (wasteUnits == null) {
            wasteUnits = loadSpecific(LookupItem.ItemType.wasteUnits, context);
        }
        return wasteUnits;
    }

    /**
     * Header-based items. An empty list means not loaded, so when the table has no items it is
     * queried again on each getItemsForHeader call.
     */
    private static List pickListItems = new ArrayList<>();

    /**
     * Returns the items whose header id equals HEADER_ID, e.g. for header 4 only items with tag.id
     * 4, loading the cache first if it is empty.
     */
    public static JobSummary[] getItemsForHeader(Context context, int HEADER_ID) {

        if (pickListItems.isEmpty()) {
            reloadPickListItems(context);
        }

        return (JobSummary[]) EnumStream.of(pickListItems)
            .filter(e ->  headerFilter(HEADER_ID, (JobSummary) e))
            .toArray(PickLists::newItemArray);
    }

    private static boolean headerFilter(int i, JobSummary e) {
        return e.tag.id == i;
    }

    private static JobSummary[] newItemArray(int x) {
        return new JobSummary[x];
    }

    private enum PickListSpecificColumn {
        ITEM_ID,
        TYPE_ID,
        DESCRIPTION,
        CODE,
        INTEGER_ONE,
        INTEGER_TWO;
    }

    /**
     * Sizes the array from the row count, then fills it in cursor order and replaces
     * specificItems. Columns are looked up by the enum names, so the table must have columns with
     * exactly those names.
     */
    public static void loadSpecificItems(Context context) {

        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM PICK_LIST_SPECIFIC", null);

        specificItems = new LookupItem[cursor.getCount()];

        String desc, code;
        int pos = 0, itemId, typeId, one, two;

        while (cursor.moveToNext()) {

            desc = cursor.getString(cursor.getColumnIndex(PickListSpecificColumn.DESCRIPTION.name()));
            itemId = cursor.getInt(cursor.getColumnIndex(PickListSpecificColumn.ITEM_ID.name()));
            typeId = cursor.getInt(cursor.getColumnIndex(PickListSpecificColumn.TYPE_ID.name()));
            code = cursor.getString(cursor.getColumnIndex(PickListSpecificColumn.CODE.name()));
            one = cursor.getInt(cursor.getColumnIndex(PickListSpecificColumn.INTEGER_ONE.name()));
            two = cursor.getInt(cursor.getColumnIndex(PickListSpecificColumn.INTEGER_TWO.name()));

            specificItems[pos] = new LookupItem(itemId, desc, typeId, code, one, two);
            pos++;
        }

        cursor.close();
    }

    /**
     * Replaces the header-based cache with the result of a fresh query.
     */
    public static void reloadPickListItems(Context context) {
        pickListItems = queryPickListItems(context);
    }
}
