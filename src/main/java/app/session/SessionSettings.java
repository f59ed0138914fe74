package app.session;

/**
 * Settings that last for one signed-in session only. A session starts offline and is marked online
 * once a login has completed; clearing drops back to that start.
 */
public class SessionSettings {

    private static SessionSettings instance;

    private static boolean offlineMode = true;

    public static synchronized SessionSettings getInstance() {
        if (instance == null) instance = new SessionSettings();
        return instance;
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    public void clear() {
        offlineMode = true;
    }
}
