/*
 * Gson model for an API reply with a result string under "Result" and an optional error object
 * under "Error".
 */
package com.quadelix.apps.android.maint.object.api;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class APIResult {

    @SerializedName("Result")
    private String resultText;

    @SerializedName("Error")
    public APIError error;

    public class APIError {
        public String ErrorCode;
        public String ErrorMsg;
    }
}
