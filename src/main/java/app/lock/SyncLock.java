package app.lock;

import android.content.Context;

/**
 * The app-wide flag telling whether a sync with the server is running, so that no second sync
 * starts while one is in progress.
 */
public final class SyncLock {

    private static final SyncLock instance = new SyncLock();
    private static volatile boolean locked;

    private SyncLock() {
    }

    public static SyncLock getInstance() {
        return instance;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    /**
     * Called when the app starts: no sync runs yet, so a lock left from before is released.
     */
    public void init(Context context) {
        setLocked(false);
    }

    /**
     * Called when the user logs out: a sync of the old session no longer holds the lock.
     */
    public void logOut() {
        setLocked(false);
    }
}
