/*
 * Describes one storytelling entry: a title, a type code, an audio reference, an id, and two lists
 * of sub-items. Gson fills it from JSON, and it travels between Android components as a
 * Parcelable. The constructor and writeToParcel must read and write the same six values in the
 * same order, or every later value would be read from the wrong slot.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SCStorytelling implements Parcelable {

    @SerializedName("title")
    public String Title;

    @SerializedName("type")
    public int type;

    @SerializedName("audio")
    public String audio;

    @SerializedName("idStorytelling")
    public int idStorytelling;

    public ArrayList<SCAudioTour> audioTravels;
    public ArrayList<SCTravel> details;

    public SCStorytelling(Parcel in) {
        Title = in.readString();
        type = in.readInt();
        audio = in.readString();
        idStorytelling = in.readInt();
        // Typed lists are rebuilt through each element type's CREATOR. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        audioTravels = in.createTypedArrayList(SCAudioTour.CREATOR);
        details = in.createTypedArrayList(SCTravel.CREATOR);

    }

    /**
     * Gson and other callers can create an empty instance and fill its public fields afterwards.
     */
    public SCStorytelling() {

    }

    public static final Creator<SCStorytelling> CREATOR = new Creator<SCStorytelling>() {
        @Override
        public SCStorytelling createFromParcel(Parcel in) {
            return new SCStorytelling(in);
        }

        @Override
        public SCStorytelling[] newArray(int size) {
            return new SCStorytelling[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeInt(type);
        dest.writeString(audio);
        dest.writeInt(idStorytelling);
        dest.writeTypedList(audioTravels);
        dest.writeTypedList(details);
    }
}
