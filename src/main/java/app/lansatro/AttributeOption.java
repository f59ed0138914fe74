/*
 * Holds one choice of an attribute: a label to show and a value to store. Position and rank travel
 * with it, and it passes between Android components as a Parcelable. Identity rests on optionId
 * alone, since equals and hashCode ignore label, value, position and rank.
 */
package app.lansatro;

import android.os.Parcel;
import android.os.Parcelable;

public final class AttributeOption implements Parcelable {
    public static final Creator<AttributeOption> CREATOR = new Creator() {
        @Override
        public AttributeOption createFromParcel(Parcel in) {
            return new AttributeOption(in);
        }

        @Override
        public AttributeOption[] newArray(int length) {
            return new AttributeOption[length];
        }
    };

    private final int optionId;
    private final int position;
    private final int rank;

    public final String label;
    public final String value;

    public AttributeOption(
        int optionId, int position, String optionLabel, String optionValue, int rank
    ) {
        this.optionId = optionId;
        this.position = position;
        this.label = optionLabel;
        this.value = optionValue;
        this.rank = rank;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: optionId, position, label,
     * value, rank. Reordering either side would put one int into another field.
     */
    private AttributeOption(Parcel in) {
        optionId = in.readInt();
        position = in.readInt();
        label = in.readString();
        value = in.readString();
        rank = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Options with the same optionId are equal even when labels differ; hashCode returns that
        // same id, keeping the two consistent.
        if (o != null && o instanceof AttributeOption) {
            return optionId == ((AttributeOption) o).optionId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return optionId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(optionId);
        out.writeInt(position);
        out.writeString(label);
        out.writeString(value);
        out.writeInt(rank);
    }
}
