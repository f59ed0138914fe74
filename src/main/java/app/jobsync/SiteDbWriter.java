/*
 * Writes downloaded sites and site contracts into their tables with replace statements, one
 * transaction per array. Each element is bound by JSON keys named after the SiteField constants.
 * An element missing a required key is logged and skipped, while the rest are still committed.
 */
package app.jobsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SiteDbWriter {
    /**
     * The site name and the five address lines default to an empty string when absent. Postcode,
     * latitude, longitude and site text are required, so a site missing any of them is not
     * written.
     */
    public static void saveSites(JSONArray sites, Context c) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(DbTable.site.buildReplaceSql());

        for (int i = 0; i < sites.length(); i++) {
            try {
                JSONObject site = sites.getJSONObject(i);
                stmt.bindLong(1, site.getInt(SiteField.SiteID.name()));
                stmt.bindLong(2, site.getInt(SiteField.ClientID.name()));
                stmt.bindString(3, site.optString(SiteField.SiteName.name(), ""));
                stmt.bindString(4, site.optString(SiteField.SiteAddressLine1.name(), ""));
                stmt.bindString(5, site.optString(SiteField.SiteAddressLine2.name(), ""));
                stmt.bindString(6, site.optString(SiteField.SiteAddressLine3.name(), ""));
                stmt.bindString(7, site.optString(SiteField.SiteAddressLine4.name(), ""));
                stmt.bindString(8, site.optString(SiteField.SiteAddressLine5.name(), ""));
                stmt.bindString(9, site.getString(SiteField.SitePostcode.name()));
                stmt.bindDouble(10, site.getDouble(SiteField.Latitude.name()));
                stmt.bindDouble(11, site.getDouble(SiteField.Longitude.name()));
                stmt.bindString(12, site.getString(SiteField.SiteText.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        // The statement is closed before the commit; the rows it already executed remain part of
        // the open transaction.
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Every contract field is required. Start date, end date and Active are read as longs, and the
     * contract is linked to its site through SiteID at index 3.
     */
    public static void saveSiteContracts(JSONArray siteContracts, Context c) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(c).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(DbTable.siteContract.buildReplaceSql());
        for (int i = 0; i < siteContracts.length(); i++) {
            try {
                JSONObject siteContract = siteContracts.getJSONObject(i);
                stmt.bindLong(1, siteContract.getInt(SiteField.SiteContractID.name()));
                stmt.bindLong(2, siteContract.getInt(SiteField.ClientContractID.name()));
                stmt.bindLong(3, siteContract.getInt(SiteField.SiteID.name()));
                stmt.bindString(4, siteContract.getString(SiteField.SiteInstructions.name()));
                stmt.bindLong(5, siteContract.getLong(SiteField.StartDate.name()));
                stmt.bindLong(6, siteContract.getLong(SiteField.EndDate.name()));
                stmt.bindLong(7, siteContract.getLong(SiteField.Active.name()));
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The name() of each constant is the JSON key read for the matching column; SiteID is shared
     * by the site and contract readers.
     */
    enum SiteField {
        SiteID,
        ClientID,
        SiteName,
        SiteAddressLine1,
        SiteAddressLine2,
        SiteAddressLine3,
        SiteAddressLine4,
        SiteAddressLine5,
        SitePostcode,
        SiteText,
        Latitude,
        Longitude,
        SiteContractID,
        ClientContractID,
        SiteInstructions,
        StartDate,
        EndDate,
        Active
    }

}
