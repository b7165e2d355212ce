/*
 * Holds an optional x and y coordinate from Gson and can be put into a Parcel or cloned. In the
 * Parcel, a null coordinate is stored as -1.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCPosition implements Parcelable, Cloneable {
    @SerializedName("x")
    public Float X;
    @SerializedName("y")
    public Float Y;

    /**
     * Both floats are always read, so the Parcel layout is fixed at two floats. A stored -1 leaves
     * that field null: writing X=null and Y=0.5 reads back as null and 0.5.
     */
    protected SCPosition(Parcel in) {

        Float x, y;
        x = in.readFloat();
        y = in.readFloat();

        // -1 marks a missing coordinate
        if(x != -1.0f)
            X = x;

        if(y != -1.0f)
            Y = y;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(X != null ? X : -1.0f);
        dest.writeFloat(Y != null ? Y : -1.0f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCPosition> CREATOR = new Creator<SCPosition>() {
        @Override
        public SCPosition createFromParcel(Parcel in) {
            return new SCPosition(in);
        }

        @Override
        public SCPosition[] newArray(int size) {
            return new SCPosition[size];
        }
    };

    /**
     * Makes a shallow copy. Because Float values cannot change, the copy can be given a new X or Y
     * without affecting the original.
     */
    @Override
    public SCPosition clone() throws CloneNotSupportedException {
        return (SCPosition) super.clone();
    }

}
