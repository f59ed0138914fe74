/*
 * Turns sites into map markers and reads Site objects from joined query rows. getSiteMarkers wraps
 * addSiteMarkers in an Observable; on subscribe it queries the distinct sites that have a job for
 * the team whose TOKEN row has CURRENT = 1. Each site's location is resolved through locationOf,
 * using stored coordinates first and then the Geocoder on the postcode. One marker is emitted per
 * located site, then the stream completes. SiteColumn builds the select list whose labels readSite
 * reads back, so the two must change together.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.List;

import app.lansatro.ClientItem;
import app.lansatro.Site;
import app.util.Logger;

public abstract class SiteDao {
    private static final String TAG = "s";

    /**
     * Looks up the location of a postcode with the Geocoder.
     *
     * @return LatLng or null if blank, not found or at zero coordinates
     */
    public static LatLng geocodePostcode(Context context, String postcode) {
        // A postcode of exactly one space counts as blank, just like an empty one.
        if (!postcode.equals(" ") && !postcode.isEmpty()) {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addressList;
            try {
                // getFromLocationName blocks until the lookup finishes. Only one result is
                // requested, and only its coordinates are used.
                addressList = geocoder.getFromLocationName(postcode, 1);

                if (addressList != null && addressList.size() > 0) {
                    // Either coordinate being exactly 0 rejects the match; for example, (51.5,
                    // 0.0) gives null.
                    if (addressList.get(0).getLatitude() != 0 && addressList.get(0).getLongitude() != 0) {
                        return new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
                    }
                }
            } catch (IOException e) {
                Logger.errorWithStack(e);
            }
        }
        return null;
    }


    /**
     * Nothing runs until subscription. The query and any geocoding then run on the subscribing
     * thread. An exception thrown inside addSiteMarkers is routed by Observable.create to onError.
     */
    public static Observable<MarkerOptions> getSiteMarkers(Context context) {
        return Observable.create(emitter -> addSiteMarkers(context, emitter));
    }

    private static void addSiteMarkers(Context context, ObservableEmitter<MarkerOptions> emitter) {

        SQLiteDatabase database = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // Uses SiteColumn.name() rather than the SITE_ aliases, because this query selects the
        // columns bare. A site qualifies when it has both coordinates or a postcode longer than
        // four characters, and only if one of its visits has a job whose TEAM_ID is the current
        // token's ID. DISTINCT collapses repeats from sites with several jobs.
        StringBuilder selectSiteQuery = new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("name")
                .append(",")
                .append(SiteColumn.LATITUDE.name())
                .append(",")
                .append(SiteColumn.LONGITUDE.name())
                .append(",")
                .append(SiteColumn.POSTCODE.name())
                .append(" from SITE ")
                .append("INNER JOIN SITE_CONTRACT ON SITE_CONTRACT.SITE_ID = SITE.ID ")
                .append("INNER JOIN VISIT ON VISIT.SITE_CONTRACT_ID = SITE_CONTRACT.ID ")
                .append("INNER JOIN JOB ON JOB.VISIT_ID = VISIT.ID ")
                .append("INNER JOIN TOKEN ON TOKEN.ID = JOB.TEAM_ID ")
                .append("WHERE ((LATITUDE IS NOT NULL AND LONGITUDE IS NOT NULL) OR (POSTCODE IS NOT NULL AND length(POSTCODE) > 4)) ")
                .append("AND JOB.TEAM_ID = (SELECT ID FROM TOKEN WHERE " + "CURRENT" + " = 1);");

        Cursor cursor = database.rawQuery(selectSiteQuery.toString(), null);

        while (cursor.moveToNext()) {
            // Geocoding can run here for each row, so a long result set means one blocking lookup
            // per site without stored coordinates.
            LatLng location = locationOf(context, cursor);
            if (location != null) {
                emitter.onNext(new MarkerOptions()
                                .title(cursor.getString(cursor.getColumnIndex("NAME")))
                                .position(location)
                );
            } else {
                Logger.infoWithTag(TAG, "site missing location and not added to map");
            }
        }
        cursor.close();
        emitter.onComplete();
    }

    /**
     * Stored coordinates are used only when both are non-null and non-zero; for example, LATITUDE
     * 52.1 with LONGITUDE 0 falls through to the postcode. With no usable coordinates and a null
     * postcode it returns null, and addSiteMarkers logs and skips that site.
     */
    private static LatLng locationOf(Context context, Cursor cursor) {
        LatLng location;
        if (!cursor.isNull(cursor.getColumnIndex(SiteColumn.LATITUDE.name())) &&
                !cursor.isNull(cursor.getColumnIndex(SiteColumn.LONGITUDE.name())) &&
                cursor.getDouble(cursor.getColumnIndex(SiteColumn.LATITUDE.name())) != 0 &&
                cursor.getDouble(cursor.getColumnIndex(SiteColumn.LONGITUDE.name())) != 0) {
            location = new LatLng(cursor.getDouble(cursor.getColumnIndex(SiteColumn.LATITUDE.name())),
                    cursor.getDouble(cursor.getColumnIndex(SiteColumn.LONGITUDE.name())));
        } else if (!cursor.isNull(cursor.getColumnIndex(SiteColumn.POSTCODE.name()))) {
            location = geocodePostcode(context, cursor.getString(cursor.getColumnIndex(SiteColumn.POSTCODE.name())));
        } else {
            location = null;
        }
        return location;
    }





    /**
     * Needs a cursor positioned on a row whose select list includes SiteColumn.getSelectColumns(),
     * the client columns read by ClientMapper and the CM_ contact columns. The contact is null
     * when CM_STA_ID is null. Coordinates are read through their SITE_ aliases.
     */
    static Site readSite(Cursor cursor) {
        ClientItem client = ClientMapper.readClient(cursor);
        return new Site(cursor.getInt(cursor.getColumnIndex(SiteColumn.S_ID.name())),
                cursor.getString(cursor.getColumnIndex(SiteColumn.S_NAME.name())),
                client,
                cursor.getString(cursor.getColumnIndex(SiteColumn.ADDRESS1.name())),
                cursor.getString(cursor.getColumnIndex(SiteColumn.ADDRESS2.name())),
                cursor.getString(cursor.getColumnIndex(SiteColumn.ADDRESS3.name())),
                cursor.getString(cursor.getColumnIndex(SiteColumn.ADDRESS4.name())),
                cursor.getString(cursor.getColumnIndex(SiteColumn.POSTCODE.name())),
                cursor.getDouble(cursor.getColumnIndex(SiteColumn.LATITUDE.getAliasName())),
                cursor.getDouble(cursor.getColumnIndex(SiteColumn.LONGITUDE.getAliasName())),
                cursor.getString(cursor.getColumnIndex(SiteColumn.SITE_INSTRUCTIONS.name())),
                StaffDao.readContactIfPresent(cursor),
                cursor.getString(cursor.getColumnIndex(SiteColumn.SITE_TEXT.name())));
    }


    /**
     * The order of the constants sets the order of the select list. Each constant's name, or its
     * alias, is the label readSite looks up, so renaming a constant changes the SQL.
     */
    public enum SiteColumn {
        S_ID,
        S_NAME,
        CLIENT_ID,
        ADDRESS1,
        ADDRESS2,
        ADDRESS3,
        ADDRESS4,
        POSTCODE,
        LATITUDE,
        LONGITUDE,
        SITE_INSTRUCTIONS,
        SITE_TEXT;

        /**
         * Aliases SITE.ID, SITE.NAME and SITE.CLIENT_ID to S_ID, S_NAME and CLIENT_ID, and the
         * coordinates to SITE_LATITUDE and SITE_LONGITUDE. Other constants are emitted bare, so
         * their names must be unambiguous in the joined query. The result starts "SITE.ID as
         * S_ID,SITE.NAME as S_NAME,SITE.CLIENT_ID as CLIENT_ID,ADDRESS1,…".
         */
        public static String getSelectColumns() {
            StringBuilder selectColumns = new StringBuilder();
            int count = 0;
            for (SiteColumn column : SiteColumn.values()) {


                switch (column) {
                    case S_ID:
                        selectColumns.append("SITE.ID as S_ID");
                        break;
                    case CLIENT_ID:
                        selectColumns.append("SITE.CLIENT_ID as CLIENT_ID");
                        break;
                    case S_NAME:
                        selectColumns.append("SITE.NAME as S_NAME");
                        break;
                    case LATITUDE:
                    case LONGITUDE:
                        selectColumns.append("SITE.").append(column.name()).append(" as ").append(column.getAliasName());
                        break;
                    default:
                        selectColumns.append(column.name());
                        break;
                }

                // Comparing the count against values().length adds a comma after every item except
                // the last.
                count++;
                if (count != SiteColumn.values().length) {
                    selectColumns.append(",");
                }
            }
            return selectColumns.toString();
        }

        String getAliasName() {
            return "SITE_" + name();
        }
    }


}
