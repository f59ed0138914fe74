/*
 * Reads the API key string resource through the given Context, and throws IllegalStateException
 * when that Context is null.
 */
package app.util;

import android.content.Context;

import app.res.StringIds;

public abstract class ApiKeyUtils {
    public static String getApiKey(Context activityOrFragment) {
        if (activityOrFragment == null) {
            throw new IllegalStateException("API Key utility must have a non-null Fragment or Activity");
        }
        return activityOrFragment.getString(StringIds.apiKey);
    }
}
