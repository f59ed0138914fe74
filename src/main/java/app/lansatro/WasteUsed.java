/*
 * Records one waste entry of a visit: count, material, unit, amount, type and note. Entries built
 * with the public constructor keep the localId they are given. create reads a value through
 * DbTable.wasteUsed.buildMinIdSql and assigns a new id two below it, using the shared static
 * tempIdCounter. Equality uses localId, so Job.removeWasteUsed removes entries by that id.
 */
package app.lansatro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.data.MaintDatabaseHelper;

import app.database.table.DbTable;

public final class WasteUsed {

    //region ---------------------------------------- NESTED TYPES ----------------------------------------

   private class Material {
        public final int materialId;
        public final String materialName;

        Material(int materialId, String materialName) {
            this.materialId = materialId;
            this.materialName = materialName;
        }
    }

    private class Unit {
        public final int unitId;
        public final String unitName;

        Unit(int unitId, String unitName) {
            this.unitId = unitId;
            this.unitName = unitName;
        }
    }

    //endregion

    //region ---------------------------------------- CONSTANTS ----------------------------------------

    public final int localId;
    /**
     * No shown code assigns this field after its initializer, so hashCode uses localId.
     */
    private long remoteId = 0;
    //endregion

    //region ---------------------------------------- DATA ----------------------------------------

    private int count = 0;
    private Material material = null;
    private Unit unit = null;
    private double amount = 0;
    private int typeId = 0;
    private String typeName = "";
    private String note = "";

    //endregion

    //region ---------------------------------------- LIFECYCLE ----------------------------------------

    public WasteUsed(int localId,  int count, int materialId, String materialName, int unitId, String unitName, double amount, int typeId, String typeName, String note) {
        this.localId = localId;
        this.count = count;
        this.material = new Material(materialId, materialName);
        this.unit = new Unit(unitId, unitName);
        this.amount = amount;
        this.typeId = typeId;
        this.typeName = typeName;
        this.note = note;
    }

    private WasteUsed(int count, LookupItem material, LookupItem unit, double amount, LookupItem type, String note) {
        // Pre-decrement, so the id is one below the counter as it stood before this call.
        this.localId = --tempIdCounter;
        this.count = count;
        this.material = new Material(material.id, material.name);
        this.unit = new Unit(unit.id, unit.name);
        this.amount = amount;
        this.typeId = type.id;
        this.typeName = type.name;
        this.note = note;

    }

    /**
     * Shared by every instance; create overwrites it on each call before the private constructor
     * decrements it.
     */
    public static int tempIdCounter = -1;

    public static WasteUsed create(Context context, int count, LookupItem material, LookupItem unit, double amount, LookupItem type, String note) {
        SQLiteDatabase db = MaintDatabaseHelper.getInstance(context).getReadableDatabase();
        // The statement is closed in the finally block even when the query throws.
        SQLiteStatement statement = db.compileStatement(DbTable.wasteUsed.buildMinIdSql());
        int minId;
        try {
            minId = (int) statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
        // For example, a query result of 0 sets the counter to -1, and the constructor then
        // assigns localId -2.
        tempIdCounter = minId - 1;
        return new WasteUsed(count, material, unit, amount, type, note);
    }

    //endregion

    //region ---------------------------------------- PUBLIC ----------------------------------------

    public double getAmount() {
        return amount;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getUnitId() {
        return unit.unitId;
    }

    public String getUnitName() {
        return unit.unitName;
    }

    @Override
    public boolean equals(Object obj) {
        // A non-WasteUsed argument falls back to identity comparison; two WasteUsed entries match
        // on localId alone.
        if (!(obj instanceof WasteUsed)) return super.equals(obj);
        return localId == ((WasteUsed)obj).localId;
    }

    public String getNote() {
        return note;
    }

    //endregion

    //region ---------------------------------------- ACCESSORS ----------------------------------------

    public String getMaterialName() {
        return material.materialName;
    }

    public int getMaterialId() {
        return material.materialId;
    }

    public int hashCode() {
        // Returns localId while remoteId is 0, which keeps hashCode consistent with equals.
        if (remoteId == 0) {
            return localId;
        } else {
            return (int) remoteId;
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public int getCount() {
        return count;
    }

    //endregion

    //region ---------------------------------------- MUTATORS ----------------------------------------

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(LookupItem type) {
        // Name and id are both replaced, so the two always come from the same lookup item.
        this.typeName = type.name;
        this.typeId = type.id;
    }

    public void setUnit(LookupItem unit) {
        this.unit = new Unit(unit.id, unit.name);
    }

    public void setMaterial(LookupItem material) {
        this.material = new Material(material.id, material.name);
    }

    //endregion
}
