/*
 * Reads staff contacts from query rows and builds the matching select lists. The same six
 * StaffColumn constants are selected with a CM_ prefix by getContactColumns and a KAM_ prefix by
 * getKamColumns, from tables the caller's query must alias CM/CMR and KAM/KAMR. readContact and
 * readKamContact read those prefixed labels back into a Person. The IfPresent methods return null
 * when the prefixed id column is null.
 */
package app.data;

import android.database.Cursor;

import app.database.table.ManagerRole;

import app.lansatro.Person;

public abstract class StaffDao {

    /**
     * Builds the Person from, in order: id, first name, last name, email, mobile, and the
     * responsibility code mapped through ManagerRole.fromCode.
     */
    private static Person readContact(Cursor cursor) {
        return new Person(cursor.getInt(cursor.getColumnIndex(StaffColumn.STA_ID.getCmAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.FIRST_NAME.getCmAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.LAST_NAME.getCmAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.EMAIL.getCmAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.MOBILE.getCmAlias())),
                ManagerRole.fromCode(cursor.getInt(cursor.getColumnIndex(StaffColumn.RESPONSIBILITY_TYPE_ID.getCmAlias())))
        );
    }

    private static Person readKamContact(Cursor cursor) {
        return new Person(cursor.getInt(cursor.getColumnIndex(StaffColumn.STA_ID.getKamAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.FIRST_NAME.getKamAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.LAST_NAME.getKamAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.EMAIL.getKamAlias())),
                cursor.getString(cursor.getColumnIndex(StaffColumn.MOBILE.getKamAlias())),
                ManagerRole.fromCode(cursor.getInt(cursor.getColumnIndex(StaffColumn.RESPONSIBILITY_TYPE_ID.getKamAlias())))
        );
    }

    /**
     * Only the id column is checked. Once it is present, the other fields are read as they stand,
     * nulls included.
     */
    static Person readContactIfPresent(Cursor cursor) {
        return cursor.isNull(cursor.getColumnIndex(StaffColumn.STA_ID.getCmAlias())) ? null : readContact(cursor);
    }

    static Person readKamContactIfPresent(Cursor cursor) {
        return cursor.isNull(cursor.getColumnIndex(StaffColumn.STA_ID.getKamAlias())) ? null : readKamContact(cursor);
    }


    public enum StaffColumn {

        STA_ID,
        FIRST_NAME,
        LAST_NAME,
        EMAIL,
        MOBILE,
        RESPONSIBILITY_TYPE_ID;

        /**
         * Produces "CM.ID as CM_STA_ID,CM.FIRST_NAME as CM_FIRST_NAME,…,CMR.RESPONSIBILITY_TYPE_ID
         * as CM_RESPONSIBILITY_TYPE_ID". A comma is added only when the builder already holds
         * text, so there is none at the end.
         */
        public static String getContactColumns() {
            StringBuilder selectColumns = new StringBuilder();
            for (StaffColumn column : StaffColumn.values()) {

                if (selectColumns.length() > 0) {
                    selectColumns.append(",");
                }

                switch (column) {
                    case STA_ID:
                        selectColumns.append("CM.ID as ").append(column.getCmAlias());
                        break;
                    case RESPONSIBILITY_TYPE_ID:
                        selectColumns.append("CMR.").append(column.name()).append(" as ").append(column.getCmAlias());
                        break;
                    default:
                        selectColumns.append("CM.").append(column.name()).append(" as ").append(column.getCmAlias());
                        break;
                }
            }
            return selectColumns.toString();
        }

        public static String getKamColumns() {
            StringBuilder selectColumns = new StringBuilder();
            for (StaffColumn column : StaffColumn.values()) {

                if (selectColumns.length() > 0) {
                    selectColumns.append(",");
                }

                switch (column) {
                    case STA_ID:
                        // "KAM_" plus name() is the same label getKamAlias returns, for example
                        // KAM_STA_ID, which is what readKamContact looks up.
                        selectColumns.append("KAM.ID as KAM_").append(column.name());

                        break;
                    case RESPONSIBILITY_TYPE_ID:
                        selectColumns.append("KAMR.").append(column.name()).append(" as ").append(column.getKamAlias());
                        break;
                    default:
                        selectColumns.append("KAM.").append(column.name()).append(" as ").append("KAM_").append(column.name());
                        break;
                }
            }
            return selectColumns.toString();
        }

        /**
         * Only the id is aliased, giving "STAFF.ID as
         * STA_ID,FIRST_NAME,LAST_NAME,EMAIL,MOBILE,RESPONSIBILITY_TYPE_ID". These unprefixed
         * labels are not the ones readContact or readKamContact look up.
         */
        public static String getStaffColumns() {
            StringBuilder selectColumns = new StringBuilder();
            int count = 0;
            for (StaffColumn column : StaffColumn.values()) {
                switch (column) {
                    case STA_ID:
                        selectColumns.append("STAFF.ID as STA_ID");
                        break;
                    default:
                        selectColumns.append(column.name());
                        break;
                }
                count++;
                if (count != StaffColumn.values().length) {
                    selectColumns.append(",");
                }
            }

            return selectColumns.toString();
        }


        /**
         * The CM_ and KAM_ prefixes let both contacts sit in one row with distinct labels.
         */
        public String getCmAlias() {
            return "CM_" + name();
        }

        public String getKamAlias() {
            return "KAM_" + name();
        }
    }



}
