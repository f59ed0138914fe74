package app.lansatro;

import app.database.table.FieldDataType;
import app.database.table.FormControlType;

/**
 * A field definition that cannot change after creation. Two definitions are equal when they have
 * the same attributeId.
 */
public final class AttributeDefinition {
    public final int attributeId;
    public final FormControlType type;
    public final FieldDataType valueType;

    public final String name;
    public final String description;
    public final String placeholder;
    public final String format;

    public final boolean required;
    /**
     * The bounds are stored as given; nothing here checks that minValue is at most maxValue.
     */
    public final int minValue;
    public final int maxValue;

    /**
     * Initialize a new AttributeDefinition instance (fields cannot be changed later).
     * @param attributeId attribute identifier
     * @param type the control type
     * @param title the label of the attribute
     * @param description the description of the attribute
     * @param valueType the value type to be captured
     * @param placeholder the placeholder
     * @param format the format
     * @param required whether a value is required
     * @param minValue the minimum value
     * @param maxValue the maximum value
     */
    public AttributeDefinition(
        int attributeId, FormControlType type, String title, String description, FieldDataType valueType,
        String placeholder, String format, boolean required, int minValue, int maxValue
    ) {
        this.attributeId = attributeId;
        this.type = type;
        // The title parameter is stored as name.
        this.name = title;
        this.description = description;
        this.valueType = valueType;
        this.placeholder = placeholder;
        this.format = format;
        this.required = required;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AttributeDefinition) {
            return attributeId == ((AttributeDefinition) o).attributeId;
        }
        // Only null or objects of another type reach this line, and the identity check returns
        // false for them.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return attributeId;
    }
}
