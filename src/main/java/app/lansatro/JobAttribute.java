/*
 * Holds one field of a job's form: its control and data type, limits, the required flag, the
 * entered value and, for pick lists, the chosen option. It is Parcelable, so the parcel
 * constructor and writeToParcel must keep one field order. Identity is attributeId alone, which
 * assignAttributeId can replace once. matches also accepts the remote id. Values are text: a
 * checkbox stores "1" or "0", and a date-time stores epoch seconds.
 */
package app.lansatro;

import android.os.Parcel;
import android.os.Parcelable;

import app.database.table.FieldDataType;
import app.database.table.FormControlType;
import app.util.Logger;

import java.util.Date;

public final class JobAttribute implements Parcelable {
    public static final Creator<JobAttribute> CREATOR = new Creator() {
        @Override
        public JobAttribute createFromParcel(Parcel in) {
            return new JobAttribute(in);
        }

        @Override
        public JobAttribute[] newArray(int length) {
            return new JobAttribute[length];
        }
    };

    private final String defaultValue;
    private final String maxValue;
    private final String minValue;
    private final long localId;
    private final long remoteId;

    public final String name;
    public final int position;
    public final int jobId;
    public final boolean required;

    public final FormControlType type;
    public final FieldDataType dataType;

    private int attributeId;
    private String value;
    private boolean forcedChecked = false;
    private boolean flagged = false;
    private AttributeOption selectedOption;

    public JobAttribute(
        int attributeId, int position, int jobId, String name, FormControlType type, String defaultValue,
        FieldDataType dataType, String minValue, String maxValue, boolean required,
        long remoteId, int localId, String value, AttributeOption selectedOption
    ) {
        this.attributeId = attributeId;
        this.position = position;
        this.jobId = jobId;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.dataType = dataType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.required = required;
        this.selectedOption = selectedOption;
        this.value = value;
        this.localId = localId;
        this.remoteId = remoteId;
    }

    /**
     * Types travel as integer codes rebuilt through fromCode, and booleans as one byte each, where
     * nonzero means true. selectedOption travels as a nested parcelable.
     */
    private JobAttribute(Parcel in) {
        attributeId = in.readInt();
        position = in.readInt();
        jobId = in.readInt();
        type = FormControlType.fromCode(in.readInt());
        name = in.readString();
        defaultValue = in.readString();
        dataType = FieldDataType.fromCode(in.readInt());
        minValue = in.readString();
        maxValue = in.readString();
        required = in.readByte() != 0;
        value = in.readString();
        forcedChecked = in.readByte() != 0;
        flagged = in.readByte() != 0;
        selectedOption = in.readParcelable(AttributeOption.class.getClassLoader());
        localId = in.readLong();
        remoteId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only a value of exactly "0" counts as unchecked; an empty checkbox value does not.
     */
    private boolean isUncheckedCheckbox() {
        return isCheckbox() && value.equals("0");
    }

    /**
     * Returns a value with the proper display format based on the control type.
     * For example:
     * <ul>
     * <li>Returns the label of the selected option if it's a pickList</li>
     * <li>Formats the value as a date/time if it's dateTime</li>
     * <li>Else, returns the raw value</li>
     * </ul>
     * @return a displayable string value for this attribute
     */
    public String getDisplayValue() {
        switch (type) {
            // An empty value takes priority over selectedOption, so a cleared pick list shows an
            // empty string even while an option object is still held.
            case pickList:
                // returns the selected option if type is pickList
                if (value.isEmpty()) {
                    return value;
                } else if (selectedOption != null) {
                    return selectedOption.label;
                } else {
                    return value;
                }
            case dateTime:
                java.text.SimpleDateFormat format = VisitRepository.getInstance().getDateTimeFormat();
                // The stored value is in seconds since the epoch. For example, "1700000000"
                // becomes 1700000000000 ms. An empty value is returned as it is; a non-numeric
                // value throws a NumberFormatException.
                if (value.isEmpty()) {
                    return value;
                }
                long milliseconds = Long.parseLong(value) * 1000;
                java.util.Date date = new Date(milliseconds);
                return format.format(date);
            default:
                return value;
        }
    }

    public int getAttributeId() {
        return attributeId;
    }

    /**
     * Returns the remote identifier of this Attribute.
     * @return remote id of this item
     */
    public long getRemoteId() {
        return remoteId;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the empty string counts as no value; a lone "." counts as a value here, though isValid
     * rejects it for required fields.
     */
    public boolean hasValue() {
        return !value.equalsIgnoreCase("");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof JobAttribute) {
            return this.attributeId == ((JobAttribute) obj).attributeId;
        }
        return false;
    }

    public boolean isCheckbox() {
        return type == FormControlType.checkbox;
    }

    public boolean isFilled() {
        // Checkboxes count as filled unless their value is "0"; other controls need a non-empty
        // value.
        return (this.type == FormControlType.checkbox ? !isUncheckedCheckbox() : hasValue());
    }

    @Override
    public int hashCode() {
        return attributeId;
    }

    public boolean isPickList() {
        return type == FormControlType.pickList;
    }

    boolean matches(int aId, long cId) {
        // A cId of 0 or below never matches on remoteId, so unsynced attributes whose remoteId is
        // 0 are matched by attributeId only.
        return attributeId == aId || (cId > 0 && remoteId == cId);
    }

    public boolean isChecked() {
        // forcedChecked makes the box read as checked without changing value, so getValue can
        // still return "0".
        return value.equals(String.valueOf(1)) || forcedChecked;
    }

    public boolean isValid(String val) {
        // A required attribute rejects an empty string or a lone "."; an optional one accepts any
        // val.
        return !required || (!val.isEmpty() && !val.equals("."));
    }

    // Assigns the server attribute id to an attribute that does not have one yet
    void assignAttributeId(int newId) {
        // Replaces the id only if newId is positive, remoteId is above zero and the current id is
        // still negative. Otherwise the id stays unchanged and a warning is logged, even when
        // newId equals the current id.
        if (newId > 0 && remoteId > 0 && this.attributeId < 0) {
            this.attributeId = newId;
        } else {
            Logger.warn("Failed to update Job Attribute id to " + newId + " from " + this.attributeId);
        }
    }

    public void setForcedChecked(boolean forcedChecked) {
        this.forcedChecked = forcedChecked;
    }

    public void setSelectedOption(AttributeOption selectedOption) {
        // A null option is ignored and both fields keep their old contents. Otherwise value takes
        // the option's value, so getValue and hasValue reflect the choice.
        if (selectedOption != null) {
            this.value = selectedOption.value;
            this.selectedOption = selectedOption;
        }
    }

    public void setValue(String value) {
        // Leaves selectedOption untouched, so a non-empty value on a pick list still displays the
        // old option's label.
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must mirror the parcel constructor; a new field has to be written and
        // read at the same position in both.
        out.writeInt(attributeId);
        out.writeInt(position);
        out.writeInt(jobId);
        out.writeInt(type.getCode());
        out.writeString(name);
        out.writeString(defaultValue);
        out.writeInt(dataType.getCode());
        out.writeString(minValue);
        out.writeString(maxValue);
        out.writeByte((byte) (required ? 1 : 0));
        out.writeString(value);
        out.writeByte((byte) (forcedChecked ? 1 : 0));
        out.writeByte((byte) (flagged ? 1 : 0));
        out.writeParcelable(selectedOption, flags);
        out.writeLong(localId);
        out.writeLong(remoteId);
    }
}
