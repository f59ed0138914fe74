/*
 * Holds a read-only summary of a job: name, count, archived flag, tag, note, priority and level.
 * Only id, name and tag are public. equals and hashCode use id alone, so summaries with the same
 * id are equal whatever their other fields.
 */
package app.lansatro;

public final class JobSummary {
    public final int id;
    public final String name;

    public final NamedRef tag;

    private final String note;
    private final int priority;
    private final int count;
    private final int level;
    private final boolean archived;

    public JobSummary(int id, String name, int count, boolean archived, NamedRef tag, String note, int priority, int level) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.archived = archived;
        this.tag = tag;
        this.note = note;
        this.priority = priority;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof JobSummary) {
            return id == ((JobSummary) o).id;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
