/*
 * Gson model for a person-responsibility record. It maps a staff ID and person type to a
 * responsibility type, plus the record it applies to, given as a record type and a record ID. Each
 * value is a boxed Integer that Gson leaves null when its key is missing, so callers must check
 * before unboxing.
 */
package com.quadelix.apps.android.maint.object.api;

import com.google.gson.annotations.SerializedName;

public class Responsibility {

    @SerializedName("PersonResponsibilityID")
    private Integer id;

    @SerializedName("PersonTypeID")
    public Integer personType;

    @SerializedName("ResponsibleForRecordTypeID")
    public Integer recordType;

    @SerializedName("ResponsibilityTypeID")
    public Integer responsibilityType;

    /**
     * Read together with recordType, because the ID alone does not say which kind of record it
     * points to.
     */
    @SerializedName("ResponsibleForRecordID")
    public Integer responsibleForId;

    @SerializedName("StaffID")
    private Integer staffId;

    public Integer getId() {
        return id;
    }

    public Integer getPersonType() {
        return personType;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public Integer getResponsibilityType() {
        return responsibilityType;
    }

    public Integer getResponsibleForId() {
        return responsibleForId;
    }

    public Integer getStaffId() {
        return staffId;
    }

}
