/*
 * Loads the pick-list options for one job attribute from SQLite through the shared database
 * helper. getPickListItems builds a select list from PickListColumn, finds the attribute's header
 * id with a subquery, and maps each row with readPickListItem. Rows without a description or value
 * are dropped, and an empty result gives an empty array instead of null.
 */
package app.data;

import app.database.table.DbTable;
import app.lansatro.AttributeOption;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class PickListRepository {
    /**
     * Query to use to return the pick list items.
     */
    public static AttributeOption[] getPickListItems(int jobAttribute, Context ctx) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(ctx).getWritableDatabase();
        String selectSql = "SELECT " + PickListColumn.buildColumnList() + " FROM " + DbTable.jobAttributePickListItem.getTableName()
                + " WHERE HEADER_ID = (SELECT PKL_HEADER_ID FROM JOB_ATTRIBUTE WHERE ID = ?);";
        // The attribute id is bound as a string parameter and matched against JOB_ATTRIBUTE.ID to
        // find PKL_HEADER_ID; an unknown id matches no items.
        Cursor cursor = db.rawQuery(selectSql, new String[]{jobAttribute + ""});
        AttributeOption[] result;
        if(cursor.moveToFirst()) {
            List<AttributeOption> list = new ArrayList<>(cursor.getCount());
            for(int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);
                AttributeOption option = readPickListItem(cursor);
                // readPickListItem returns null for rows with a null description or value, so the
                // result can be shorter than the cursor count.
                if(option != null) {
                    list.add(option);
                }
            }
            result = list.toArray(new AttributeOption[list.size()]);
        }
        else {
            result = new AttributeOption[0];
        }
        cursor.close();
        return result;
    }

    /**
     * Reader to use to map cursor data to AttributeOption objects.
     */
    static AttributeOption readPickListItem(final Cursor c) {
        AttributeOption option;
        int pickListItemId;
        int pickListHeaderId;
        String pickListItemDescription;
        String pickListItemValue;
        int pickListItemOrder;

        // Columns are looked up by the aliases buildColumnList assigns, so the enum names and
        // those aliases must stay the same.
        pickListItemId = c.getInt(c.getColumnIndex(PickListColumn.JKPL_ID.name()));
        pickListHeaderId = c.getInt(c.getColumnIndex(PickListColumn.HEADER_ID.name()));
        pickListItemDescription = c.getString(c.getColumnIndex(PickListColumn.JKPL_DESCRIPTION.name()));
        pickListItemValue = c.getString(c.getColumnIndex(PickListColumn.JKPL_VALUE.name()));
        pickListItemOrder = c.getInt(c.getColumnIndex(PickListColumn.JKPL_ORDER_BY.name()));

        // Both text fields must be non-null for an option to be built; the id, header and order
        // fields are not checked.
        if (pickListItemDescription != null && pickListItemValue != null) {
            option = new AttributeOption(pickListItemId, pickListHeaderId, pickListItemDescription,
                    pickListItemValue, pickListItemOrder);

        }
        else {
            option = null;
        }
        return option;
    }

    /**
     * Columns available for pick list items.
     */
    public enum PickListColumn {
        JKPL_ID, HEADER_ID, JKPL_DESCRIPTION, JKPL_VALUE, JKPL_ORDER_BY;

        /**
         * Gives one comma-separated entry per constant, in declaration order, for example
         * "JOB_ATTRIBUTE_PICK_LIST_ITEM.ID as
         * JKPL_ID,HEADER_ID,...,JOB_ATTRIBUTE_PICK_LIST_ITEM.ORDER_BY as JKPL_ORDER_BY".
         */
        public static String buildColumnList() {
            StringBuilder builder = new StringBuilder();
            int count = 0;
            for (PickListColumn column : PickListColumn.values()) {
                String alias;
                switch(column) {
                    case JKPL_ID:
                        alias = "JOB_ATTRIBUTE_PICK_LIST_ITEM.ID as JKPL_ID";
                        break;
                    case JKPL_DESCRIPTION:
                        alias = "JOB_ATTRIBUTE_PICK_LIST_ITEM.DESCRIPTION as JKPL_DESCRIPTION";
                        break;
                    case JKPL_ORDER_BY:
                        // For VALUE and ORDER_BY, the qualified source column is appended now and
                        // the enum name follows as the alias.
                        builder.append("JOB_ATTRIBUTE_PICK_LIST_ITEM.ORDER_BY as ");
                        alias = column.name();
                        break;
                    case JKPL_VALUE:
                        builder.append("JOB_ATTRIBUTE_PICK_LIST_ITEM.VALUE as ");
                        alias = column.name();
                        break;
                    default:
                        // Columns selected under their own name.
                        alias = column.name();
                        break;
                }

                builder.append(alias);
                // Counting up to the number of constants leaves the comma off after the last
                // entry.
                if (++count != PickListColumn.values().length)
                    builder.append(",");
            }
            return builder.toString();
        }
    }
}
