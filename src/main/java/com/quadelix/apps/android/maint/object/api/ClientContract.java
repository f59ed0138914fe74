/*
 * Gson model for a client contract that maps its own ID, the owning ClientID, an Active value and
 * the client instructions. Each Integer field stays null when the JSON omits its key.
 */
package com.quadelix.apps.android.maint.object.api;

import com.google.gson.annotations.SerializedName;

public class ClientContract {

    @SerializedName("ClientContractID")
    private Integer id;

    /**
     * Same "ClientID" key as Client's id, which links a contract to its client.
     */
    @SerializedName("ClientID")
    private Integer clientId;

    @SerializedName("Active")
    public Integer active;

    @SerializedName("ClientInstructions")
    public String instructions;

    public Integer getActive() {
        return active;
    }

    public Integer getClientId() {
        return clientId;
    }

    public Integer getId() {
        return id;
    }

    public String getInstructions() {
        return instructions;
    }
}
