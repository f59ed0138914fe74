package com.quadelix.apps.android.maint.object.api;

import p5.c_2;

public class Client {
    @c_2("ClientID")
    private Integer id;

    @c_2("ClientName")
    public String name;

    @c_2("DisableSelectAll")
    public Integer disableSelectAll;

    /**
     * Boxed Integer, null unless set, so check it before unboxing.
     */
    public Integer getDisableSelectAll() {
        return disableSelectAll;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
