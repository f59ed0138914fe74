package app.lansatro;

import app.database.table.UserRole;

/**
 * Tasks match by id only, in both equals and sameAs. The default flag has no setter, so it
 * keeps its constructor value.
 */
public final class VisitTask {

    public final int id;
    public final String name;
    public final boolean gender;
    public final UserRole role;
    private boolean isDefault;

    
    public VisitTask(int id, String name, boolean gender, UserRole role, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.role = role;
        this.isDefault = isDefault;
    }


    public boolean sameAs(VisitTask task) {
        return id == task.id;
    }

    public boolean isDefault() {
        return isDefault;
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
