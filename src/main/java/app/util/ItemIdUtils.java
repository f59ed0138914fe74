/*
 * Compares, selects and filters VisitTask arrays against NonCompliantOperative lists by matching
 * VisitTask.id to operativeId. Each public method first reduces its input to ids, through
 * uniqueIds, activeIds or a loop filtered by type. It then passes that id list to a private helper
 * that compares or filters. Ids are gathered in HashSets, so repeats collapse and input order
 * never changes whether two id sets match. The class keeps no state between calls.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.lansatro.NonCompliantOperative;
import app.lansatro.VisitTask;

/**
 * Matches visit tasks to non-compliant operatives by id. Items whose attemptedStartDate is 0 are left out of
 * the active sets.
 */
public abstract class ItemIdUtils {

    /**
     * True only when the set of entry ids equals the set of active operative ids; for example,
     * entries with ids 1, 1, 2 match active items with operativeIds 2 and 1, but they stop
     * matching once either item has attemptedStartDate 0.
     */
    public static boolean matchesAllIds(VisitTask[] entries, List<NonCompliantOperative> items) {
        List<Integer> ids = activeIds(items);
        return sameIds(entries, ids);
    }

    /**
     * Like matchesAllIds, but counts only active items whose job id equals the given type.
     */
    public static boolean matchesAllIdsForType(VisitTask[] entries, List<NonCompliantOperative> items, int type) {
        Set<Integer> idList = new HashSet<>();
        for (NonCompliantOperative item : items) {
            if (item.attemptedStartDate != 0L && item.jobId == type) {
                idList.add(item.operativeId);
            }
        }
        List<Integer> ids = new ArrayList<>(idList);
        return sameIds(entries, ids);
    }

    /**
     * Set equality ignores order and duplicates on both sides, and an empty array matches an empty
     * id list.
     */
    private static boolean sameIds(VisitTask[] entries, List<Integer> ids) {
        Set<Integer> idList = new HashSet<>();
        for (VisitTask s : entries) {
            idList.add(s.id);
        }
        HashSet<Integer> uids = new HashSet<>(ids);
        return uids.equals(idList);
    }

    /**
     * Keeps items in their original order, repeats included, whose operativeId is among the entry
     * ids; attemptedStartDate is not checked here.
     */
    public static List<NonCompliantOperative> filterByIds(List<NonCompliantOperative> items, VisitTask[] entries) {
        Set<Integer> idList = new HashSet<>();
        for (VisitTask s : entries) {
            idList.add(s.id);
        }
        List<NonCompliantOperative> selectedItems = new ArrayList<>();
        for (NonCompliantOperative c : items) {
            if (idList.contains(c.operativeId)) {
                selectedItems.add(c);
            }
        }
        return selectedItems;
    }

    /**
     * Entries are collected in a HashSet, so the returned list's order is not tied to the array's
     * order.
     */
    private static List<VisitTask> selectEntries(VisitTask[] entries, List<Integer> ids) {
        Set<VisitTask> selectedEntries = new HashSet<>();
        for (VisitTask s : entries) {
            if (ids.contains(s.id)) {
                selectedEntries.add(s);
            }
        }
        return new ArrayList<>(selectedEntries);
    }

    private static List<VisitTask> excludeEntries(VisitTask[] entries, List<Integer> ids) {
        Set<VisitTask> selectedEntries = new HashSet<>();
        for (VisitTask s : entries) {
            if (!ids.contains(s.id)) {
                selectedEntries.add(s);
            }
        }
        return new ArrayList<>(selectedEntries);
    }

    /**
     * Uses every operative id, active or not, so an entry is dropped as soon as any item refers to
     * it.
     */
    public static List<VisitTask> excludeByItems(VisitTask[] entries, List<NonCompliantOperative> items) {
        List<Integer> ids = uniqueIds(items);
        return excludeEntries(entries, ids);
    }

    private static List<Integer> uniqueIds(List<NonCompliantOperative> items) {
        Set<Integer> idList = new HashSet<>();
        for (NonCompliantOperative item : items) {
            idList.add(item.operativeId);
        }
        return new ArrayList<>(idList);
    }

    private static List<Integer> activeIds(List<NonCompliantOperative> items) {
        Set<Integer> idList = new HashSet<>();
        for (NonCompliantOperative item : items) {
            if (item.attemptedStartDate != 0L) {
                 idList.add(item.operativeId);
            }
        }
        return new ArrayList<>(idList);
    }

    /**
     * Unlike selectActive, items with attemptedStartDate 0 still select their entries.
     */
    public static List<VisitTask> selectByItems(VisitTask[] entries, List<NonCompliantOperative> items) {
        List<Integer> ids = uniqueIds(items);
        return selectEntries(entries, ids);
    }

    public static List<VisitTask> selectActive(VisitTask[] entries, List<NonCompliantOperative> items) {
        List<Integer> ids = activeIds(items);
        return selectEntries(entries, ids);
    }

}
