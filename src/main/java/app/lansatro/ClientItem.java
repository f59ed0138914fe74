/*
 * Holds a client's id, name, active flag, instructions and contact person, and exposes the client
 * as a Sortable whose id and shortened name build a Filter.
 */
package app.lansatro;

import app.filter.Filter;
import app.filter.Sortable;

public final class ClientItem implements Sortable {

    public final String name;
    public final boolean active;
    final String instructions;
    final Person clientDetails;
    private final int clientId;


    public ClientItem(int clientId, String name, boolean active, String instructions, Person clientInfo) {
        this.clientId = clientId;
        this.name = name;
        this.active = active;
        this.instructions = instructions;

        this.clientDetails = clientInfo;
    }


    @Override
    public int getId() {
        return clientId;
    }

    public String getShortName() {
        // A name longer than 32 characters keeps its first 32 and gains "...", so a 40-character
        // name comes back as 35 characters.
        if(name.length() > 32) {
            return  name.substring(0, 32) + "...";
        }
        return name;
    }

    @Override
    public Filter toFilter() {
        return new Filter(ClientItem.class, getId(), getShortName());
    }

    boolean hasInstructions() {
        // instructions must not be null, or this throws.
        return !instructions.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // A non-ClientItem argument falls back to identity comparison; two ClientItems match on
        // clientId, the same value hashCode returns.
        if(o == null || !(o instanceof ClientItem)){
            return super.equals(o);
        }
        return clientId == ((ClientItem) o).clientId;
    }

    @Override
    public int hashCode() {
        return clientId;
    }
}
