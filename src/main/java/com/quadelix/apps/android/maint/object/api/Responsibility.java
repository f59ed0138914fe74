package com.quadelix.apps.android.maint.object.api;

import p5.c_2;

/**
 * Every id is a nullable boxed Integer. Compare values with equals, since == on Integers above 127
 * may compare distinct objects.
 */
public class Responsibility {

    @c_2("PersonResponsibilityID")
    private Integer id;

    @c_2("PersonTypeID")
    public Integer personType;

    @c_2("ResponsibleForRecordTypeID")
    public Integer recordType;

    @c_2("ResponsibilityTypeID")
    public Integer responsibilityType;

    @c_2("ResponsibleForRecordID")
    public Integer responsibleForId;

    @c_2("StaffID")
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
