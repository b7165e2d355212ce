/*
 * Holds a width and height as floats. Gson fills them from the JSON keys "w" and "h", and they are
 * parcelled as two floats. The fields are public and mutable; the copy constructor gives a
 * separate instance with the same values.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCGigapixelSize implements Parcelable {
    @SerializedName("w")
    public float width;
    @SerializedName("h")
    public float height;

    public SCGigapixelSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Dereferences its argument, so a null argument throws NullPointerException.
     */
    public SCGigapixelSize(SCGigapixelSize gigapixelSize) {
        this(gigapixelSize.width, gigapixelSize.height);
    }


    /**
     * Reads width, then height, matching writeToParcel.
     */
    protected SCGigapixelSize(Parcel in) {
        width = in.readFloat();
        height = in.readFloat();
    }

    public static final Creator<SCGigapixelSize> CREATOR = new Creator<SCGigapixelSize>() {
        @Override
        public SCGigapixelSize createFromParcel(Parcel in) {
            return new SCGigapixelSize(in);
        }

        @Override
        public SCGigapixelSize[] newArray(int size) {
            return new SCGigapixelSize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
    }
}
