/*
 * Holds an enable value and a list of audio tours, which Gson fills from the "enable" and
 * "audioTravels" keys. In the Parcel they travel as an int followed by a typed list.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SCGigapixelAudioTour implements Parcelable {

    @SerializedName("enable")
    public int enable;

    @SerializedName("audioTravels")
    public ArrayList<SCAudioTour> travels;

    protected SCGigapixelAudioTour(Parcel in) {
        enable = in.readInt();
        // A list that was written as null reads back as null here.
        travels = in.createTypedArrayList(SCAudioTour.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enable);
        dest.writeTypedList(travels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCGigapixelAudioTour> CREATOR = new Creator<SCGigapixelAudioTour>() {
        @Override
        public SCGigapixelAudioTour createFromParcel(Parcel in) {
            return new SCGigapixelAudioTour(in);
        }

        @Override
        public SCGigapixelAudioTour[] newArray(int size) {
            return new SCGigapixelAudioTour[size];
        }
    };
}
