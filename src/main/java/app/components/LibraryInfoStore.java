/*
 * Keeps one lazily created, process-wide store of library entries and hands callers read-only
 * snapshots of it.
 */
package app.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The one process-wide set of libraries that the user agent lists after the given ones.
 */
public class LibraryInfoStore {
    private static volatile LibraryInfoStore instance;
    private final Set<LibraryInfo> libraries = new HashSet<>();

    public static LibraryInfoStore getInstance() {
        // The volatile field is read once into a local on the fast path. The second check inside
        // the class lock stops two racing threads from each creating a store.
        LibraryInfoStore store = instance;
        if (store == null) {
            synchronized (LibraryInfoStore.class) {
                store = instance;
                if (store == null) {
                    store = new LibraryInfoStore();
                    instance = store;
                }
            }
        }
        return store;
    }

    public Set<LibraryInfo> getLibraries() {
        synchronized (libraries) {
            // The copy is made while holding the set's lock, so callers iterate a snapshot that
            // later changes to the store don't reach. The wrapper also rejects edits.
            return Collections.unmodifiableSet(new HashSet<>(libraries));
        }
    }
}
