/*
 * Pairs an id with a display name; equality and hash rest on id alone, ignoring name.
 */
package app.lansatro;

public final class NamedRef {
    public final String name;
    public final int id;

    public NamedRef(int id, String name) {
        this.name = name;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof NamedRef) {
            return id == ((NamedRef) o).id;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
