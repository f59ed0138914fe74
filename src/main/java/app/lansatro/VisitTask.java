package app.lansatro;

import app.database.table.UserRole;

/**
 * Tasks match by id only, in both equals and sameAs. The completion flag has no setter, so it
 * keeps its constructor value.
 */
public final class VisitTask {

    public final int id;
    public final String name;
    public final boolean mandatory;
    public final UserRole status;
    private boolean complete;

    
    public VisitTask(int id, String name, boolean mandatory, UserRole status, boolean complete) {
        this.id = id;
        this.name = name;
        this.mandatory = mandatory;
        this.status = status;
        this.complete = complete;
    }


    public boolean sameAs(VisitTask task) {
        return id == task.id;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof VisitTask && id == ((VisitTask)obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
