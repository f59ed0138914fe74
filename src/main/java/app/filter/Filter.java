package app.filter;

import java.util.Comparator;

/**
 * One choice of the visits filter panel: a component class (site, client, job or visit type)
 * and the id of one such component. Two filters are equal when both type and id match.
 */
public final class Filter {
    public static final Comparator<Filter> COMPARATOR = (x, y) -> String.valueOf(x.name).compareToIgnoreCase(String.valueOf(y.name));

    private final Class type;
    private final int id;
    private final String name;

    public Filter(Class type, int id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public Class getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Filter && ((Filter) o).type == type && ((Filter) o).id == id;
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + id;
    }

    @Override
    public String toString() {
        return name;
    }
}
