package app.analytics;

import android.content.Context;

import app.util.Logger;

/**
 * Holds the application context for analytics once the sign-in screen has started it.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper instance;

    private Context appContext;

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) instance = new AnalyticsHelper();
        return instance;
    }

    /**
     * Only the first call takes effect; later calls keep the context already held.
     */
    public void init(Context context) {
        if (appContext != null) return;
        appContext = context.getApplicationContext();
        Logger.info("Analytics initialised for " + appContext.getPackageName());
    }
}
