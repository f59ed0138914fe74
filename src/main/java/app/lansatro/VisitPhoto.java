/*
 * Describes a photo file attached to a parent record, with an optional GPS fix, and builds the
 * parameter lists sent when it is uploaded. Both upload builders return flat arrays of alternating
 * names and values that start with the query name. Both take the file name from the last segment
 * of path. The fix can be replaced after creation through setFix or the public field, and
 * toUploadParams reads it at the moment it is called.
 */
package app.lansatro;

import android.net.Uri;

import app.database.table.DbTable;
import app.database.table.ItemStage;

import java.io.File;

public final class VisitPhoto {

    private final long parentRecordId;
    public GpsFix fix;


    public final int id;
    public final String path;
    private final String token;
    public final DbTable kind;
    private final ItemStage pictureType;
    private final long phoneCreatedTime;
    private final int visitId;


    public VisitPhoto(int id, long parentRecordId, DbTable kind, ItemStage pictureType, String path,
                      GpsFix fix, String token, long phoneCreatedTime, int visitId) {
        this.id = id;
        this.parentRecordId = parentRecordId;
        this.kind = kind;
        this.pictureType = pictureType;
        this.fix = fix;
        this.path = path;
        this.token = token;
        this.phoneCreatedTime = phoneCreatedTime;
        this.visitId = visitId;
    }


    public long getParentId() {
        return parentRecordId;
    }

    public String getFileName() {
        // String.split drops trailing empty strings, so "a/b/" gives "b" and a path with no slash
        // gives the whole path. A path of just "/" gives an empty array and so returns null.
        String[] segments = path.split("/");
        if (segments.length > 0) {
            return segments[segments.length - 1];
        }
        return null;
    }

    public String[] toUploadParams() {
        // Location and time are sent only when a fix exists and the picture type is known.
        // Otherwise zeros are sent for them, while the picture type code is still sent as it is.
        if (fix != null && pictureType != ItemStage.unknown) {
            // ImageDateTime is the fix time in whole seconds, and ImageDateTimeSourceID is the
            // code of that fix's LocationSource.
            return new String[]{
                    "q", "UploadImage",
                    "Token", token,
                    "ParentRecordID", "" + parentRecordId,
                    "PictureTypeID", "" + pictureType.getCode(),
                    "Latitude", "" + fix.latitude,
                    "Longitude", "" + fix.longitude,
                    "ImageDateTime", "" + fix.time,
                    "ImageDateTimeSourceID", "" + fix.source.getCode(),
                    "Filename", getFileName(),
                    "VisitID", "" + visitId,
                    "PhoneCreatedID", "" + phoneCreatedTime
            };
        } else {
            return new String[]{
                    "q", "UploadImage",
                    "Token", token,
                    "ParentRecordID", "" + parentRecordId,
                    "PictureTypeID", "" + pictureType.getCode(),
                    "Latitude", "0.0",
                    "Longitude", "0.0",
                    "ImageDateTime", "0",
                    "ImageDateTimeSourceID", "0",
                    "Filename", getFileName(),
                    "VisitID", "" + visitId,
                    "PhoneCreatedID", "" + phoneCreatedTime
            };
        }
    }

    public String[] toReceiptUploadParams() {
        // Receipt uploads use their own query name and always send zero location and time,
        // whatever fix is set.
        return new String[] {
                "q", "UploadReceiptImage",
                "Token", token,
                "ParentRecordID", "" + parentRecordId,
                "PictureTypeID", "" + pictureType.getCode(),
                "Latitude", "0.0",
                "Longitude", "0.0",
                "ImageDateTime", "0",
                "ImageDateTimeSourceID", "0",
                "Filename", getFileName(),
                "VisitID", "" + visitId,
                "PhoneCreatedID", "" + phoneCreatedTime
        };
    }

    public Uri getUri() {
        return Uri.fromFile(new File(path));
    }

    // Photos not yet saved (id 0) are also compared by their path
    @Override
    public boolean equals(Object obj) {
        // A saved photo with a nonzero id matches by id alone. With id 0, the other photo must
        // also have id 0 and the same path. hashCode returns id, so equal photos share a hash.
        return obj != null && obj instanceof VisitPhoto && (id == 0
                ? id == ((VisitPhoto) obj).id && path.equals(((VisitPhoto) obj).path)
                : id == ((VisitPhoto) obj).id);
    }

    public boolean fileExists() {
        return new File(path).exists();
    }

    public void setFix(GpsFix fix) {
        this.fix = fix;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return path;
    }

}
