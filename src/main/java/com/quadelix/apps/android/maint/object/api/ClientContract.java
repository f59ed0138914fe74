package com.quadelix.apps.android.maint.object.api;

import p5.c_2;

public class ClientContract {

    @c_2("ClientContractID")
    private Integer id;

    @c_2("ClientID")
    private Integer clientId;

    @c_2("Active")
    public Integer active;

    @c_2("ClientInstructions")
    public String instructions;

    /**
     * Active is a nullable Integer rather than a boolean, so null-check it before unboxing or
     * comparing.
     */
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
