/*
 * Builds a user-agent string of "name/version" pairs. The registered LibraryInfo set is formatted
 * once when the agent is built, and getUserAgent appends whatever libraries the shared
 * LibraryInfoStore holds at call time.
 */
package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryInfoAgent implements LibraryInfoProvider {
    private final String ids;
    private final LibraryInfoStore infoStore;

    /**
     * The set is formatted here once, so later changes to it are not seen; only the store is read
     * again on each call.
     */
    LibraryInfoAgent(Set<LibraryInfo> set, LibraryInfoStore infoStore2) {
        ids = formatLibraries(set);
        infoStore = infoStore2;
    }

    public static Component component() {
        return Component.builder(LibraryInfoProvider.class).add(Dependency.setOf(LibraryInfo.class)).factory(container -> LibraryInfoAgent.create(container)).build();
    }

    private static LibraryInfoProvider create(ComponentContainer container) {
        return new LibraryInfoAgent(container.setOf(LibraryInfo.class), LibraryInfoStore.getInstance());
    }

    /**
     * Joins entries as name, slash, version, separated by single spaces with none trailing; for
     * entries a/1 and b/2 the result is "a/1 b/2", and an empty set gives "".
     */
    private static String formatLibraries(Set<LibraryInfo> set) {
        StringBuilder version = new StringBuilder();
        Iterator<LibraryInfo> iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryInfo next = iterator.next();
            version.append(next.getName());
            version.append('/');
            version.append(next.getVersion());
            if (iterator.hasNext()) {
                version.append(' ');
            }
        }
        return version.toString();
    }

    @Override
    public String getUserAgent() {
        if (infoStore.getLibraries().isEmpty()) {
            return ids;
        }
        return ids + ' ' + formatLibraries(infoStore.getLibraries());
    }
}
