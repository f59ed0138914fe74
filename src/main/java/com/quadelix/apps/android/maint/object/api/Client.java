/*
 * Gson model for a client record, mapping ClientID, ClientName and DisableSelectAll to fields read
 * through getters. A field stays null when its key is absent from the JSON.
 */
package com.quadelix.apps.android.maint.object.api;

import com.google.gson.annotations.SerializedName;

public class Client {
    @SerializedName("ClientID")
    private Integer id;

    @SerializedName("ClientName")
    public String name;

    @SerializedName("DisableSelectAll")
    public Integer disableSelectAll;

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
