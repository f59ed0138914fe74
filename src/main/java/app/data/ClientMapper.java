/*
 * Builds SQL select lists that expose client columns under fixed aliases, and turns one row of
 * such a query into a ClientItem. The enum constant names double as result column names. A query
 * built with aliasedSelectList or joinSelectList, with the CLIENT table available under that name,
 * is what readClient later reads.
 */
package app.data;

import android.database.Cursor;

import app.lansatro.ClientItem;

public abstract class ClientMapper {

    public enum ClientColumn {
        CL_ID, C_NAME, CLIENT_DISABLE_SELECT_ALL, CLIENT_INSTRUCTIONS,
        FIRST_NAME, LAST_NAME, EMAIL, MOBILE;

        /**
         * Subset used by joinSelectList, in this order; the first, last name, email and mobile
         * columns are left out of that list.
         */
        private static final ClientColumn[] joinColumns = {CL_ID, C_NAME, CLIENT_DISABLE_SELECT_ALL, CLIENT_INSTRUCTIONS};

        /**
         * @return String including all available columns in a comma separated list; the client id, name and
         * disable-select-all columns are taken from the CLIENT table under their alias
         */
        public static String aliasedSelectList() {

            StringBuilder result = new StringBuilder();
            int index = 0;
            for (ClientColumn col : values()) {
                String colExpr;
                switch (col) {
                    case CL_ID:
                        colExpr = "CLIENT.ID as CL_ID";
                        break;
                    case C_NAME:
                        colExpr = "CLIENT.NAME as C_NAME";
                        break;
                    case CLIENT_DISABLE_SELECT_ALL:
                        colExpr = "CLIENT.DISABLE_SELECT_ALL as CLIENT_DISABLE_SELECT_ALL";
                        break;
                    default:
                        colExpr = col.name();
                        break;
                }

                result.append(colExpr);
                index++;
                // A comma follows every column except the last, so all eight constants give
                // "CLIENT.ID as CL_ID,CLIENT.NAME as C_NAME,CLIENT.DISABLE_SELECT_ALL as
                // CLIENT_DISABLE_SELECT_ALL,CLIENT_INSTRUCTIONS,FIRST_NAME,LAST_NAME,EMAIL,MOBILE";
                // columns without a case are selected by their bare name.
                if (index != values().length) {
                    result.append(",");
                }
            }
            return result.toString();

        }

        /**
         * @return String including the allowed columns we can return
         */
        public static String joinSelectList() {

            StringBuilder result = new StringBuilder();
            for (ClientColumn col : joinColumns) {
                // The comma goes before each column but the first, so the result is the four
                // expressions joined by commas, ending in CLIENT_INSTRUCTIONS.
                if (result.length() > 0) {
                    result.append(",");
                }
                String colExpr;
                switch (col) {
                    case CL_ID:
                        colExpr = "CLIENT.ID as CL_ID";
                        break;
                    case C_NAME:
                        colExpr = "CLIENT.NAME as C_NAME";
                        break;
                    case CLIENT_DISABLE_SELECT_ALL:
                        colExpr = "CLIENT.DISABLE_SELECT_ALL as CLIENT_DISABLE_SELECT_ALL";
                        break;
                    case CLIENT_INSTRUCTIONS:
                        colExpr = col.name();
                        break;
                    default:
                        // staff columns are taken from STAFF under their CL_ alias
                        colExpr = "STAFF." + col.name() + " as " + col.clientAlias();
                        break;
                }
                result.append(colExpr);
            }
            return result.toString();

        }

        /**
         * Prefixes the constant name, so FIRST_NAME gives CL_FIRST_NAME.
         */
        public String clientAlias() {
            return "CL_" + name();
        }
    }

    /**
     * Reads only the cursor's current row and does not move it; the row must carry columns named
     * CL_ID, C_NAME, CLIENT_DISABLE_SELECT_ALL and CLIENT_INSTRUCTIONS.
     */
    static ClientItem readClient(Cursor c) {
        int id = c.getInt(c.getColumnIndex(ClientColumn.CL_ID.name()));
        String description = c.getString(c.getColumnIndex(ClientColumn.C_NAME.name()));
        // Only a stored value of exactly 1 counts as true; 0, 2 or any other integer gives false.
        boolean hideAll = c.getInt(c.getColumnIndex(ClientColumn.CLIENT_DISABLE_SELECT_ALL.name())) == 1;
        String instructions = c.getString(c.getColumnIndex(ClientColumn.CLIENT_INSTRUCTIONS.name()));
        // The staff contact part is read from the same row by StaffDao.readKamContactIfPresent.
        return new ClientItem(id, description, hideAll, instructions, StaffDao.readKamContactIfPresent(c));
    }
}
