/*
 * Holds an optional width and height read from JSON keys "w" and "h" and moves them through an
 * Android Parcel. Because a Parcel float cannot carry null, a null side is written as -1 and
 * turned back into null on reading. Writing and reading must keep the same order: width first,
 * then height.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCSize implements Parcelable, Cloneable {

    @SerializedName("w")
    public Float Width;

    @SerializedName("h")
    public Float Height;

    /**
     * Reads the two floats in the order writeToParcel wrote them. A side stays null unless the
     * stored value differs from -1.
     */
    protected SCSize(Parcel in) {
        Float width = in.readFloat();
        Float height = in.readFloat();

        // -1 marks a missing value
        if(width != -1)
            Width = width;

        if(height != -1)
            Height = height;

    }

    public static final Parcelable.Creator<SCSize> CREATOR = new Parcelable.Creator<SCSize>() {
        @Override
        public SCSize createFromParcel(Parcel in) {
            return new SCSize(in);
        }

        @Override
        public SCSize[] newArray(int size) {
            return new SCSize[size];
        }
    };

    /**
     * Object.clone gives a shallow copy. The Float fields are immutable, so the copy and the
     * original cannot change each other's values.
     */
    @Override
    public SCSize clone() throws CloneNotSupportedException {
        return (SCSize)super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null side is written as -1 so the slot is never skipped and both floats keep their
        // positions.
        dest.writeFloat((Width != null) ? Width : -1);
        dest.writeFloat((Height != null) ? Height : -1);
    }
}
