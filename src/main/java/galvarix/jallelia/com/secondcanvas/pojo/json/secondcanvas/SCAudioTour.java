/*
 * Holds the timing and layout data of one audio tour item: position and size as nested
 * parcelables, plus two nullable Integer values. Parcel.writeInt cannot carry null, so
 * writeToParcel stores -1 for a null Integer and the constructor turns -1 back into null. For
 * example, a null Duration is written as -1 and read back as null.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCAudioTour implements Parcelable, Cloneable {

    @SerializedName("position")
    public SCPosition Position;
    @SerializedName("size")
    public SCSize Size;
    @SerializedName("milisecond")
    public Integer Milisecond;
    @SerializedName("duration")
    public Integer Duration;

    protected SCAudioTour(Parcel in) {
        Position = in.readParcelable(SCPosition.class.getClassLoader());
        Size = in.readParcelable(SCSize.class.getClassLoader());
        // -1 stands for a null value
        Integer iTemp1 = in.readInt();
        Integer iTemp2 = in.readInt();
        if (  iTemp1 != -1 )
            Milisecond = iTemp1;
        if ( iTemp2 != -1 )
            Duration = iTemp2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(Position, flags);
        dest.writeParcelable(Size, flags);
        dest.writeInt( Milisecond != null ? Milisecond : -1);
        dest.writeInt( Duration != null ? Duration : -1);
    }

    @Override
    public SCAudioTour clone() throws CloneNotSupportedException {
        return (SCAudioTour)super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCAudioTour> CREATOR = new Creator<SCAudioTour>() {
        @Override
        public SCAudioTour createFromParcel(Parcel in) {
            return new SCAudioTour(in);
        }

        @Override
        public SCAudioTour[] newArray(int size) {
            return new SCAudioTour[size];
        }
    };
}
