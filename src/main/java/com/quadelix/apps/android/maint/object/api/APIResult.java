package com.quadelix.apps.android.maint.object.api;

import p5.c_2;

@Deprecated
public class APIResult {

    @c_2("Result")
    private String resultText;

    @c_2("Error")
    public APIError error;

    /**
     * Non-static inner class, so each instance needs an enclosing APIResult.
     */
    public class APIError {
        public String ErrorCode;
        public String ErrorMsg;
    }
}
