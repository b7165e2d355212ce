/*
 * Holds an address, a pattern, an optional frame count, a background, a size, and lists of travels
 * and storytelling items, all filled by Gson. Travels and Storytelling use the same custom Gson
 * adapters as SCGigapixel. The object moves through a Parcel in declaration order, except that
 * Frames is stored with a presence byte in front of it.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.deserializerjson.SCStorytellingDeserializer;
import galvarix.jallelia.com.secondcanvas.deserializerjson.SCTravelsDeserializer;
import galvarix.jallelia.com.secondcanvas.pojo.SCGigapixelSize;

public class SCPhoto3D implements Parcelable {
    @SerializedName("url")
    public String Url;
    @SerializedName("pattern")
    public String Pattern;
    /**
     * An Integer rather than an int, so a missing "frames" key can stay null instead of becoming
     * 0.
     */
    @SerializedName("frames")
    public Integer Frames;
    @SerializedName("background")
    public String Background;
    @SerializedName("size")
    public SCGigapixelSize size;

    @JsonAdapter(SCTravelsDeserializer.class)
    @SerializedName("travels")
    public ArrayList<SCTravel> Travels;

    @JsonAdapter(SCStorytellingDeserializer.class)
    @SerializedName("storytelling")
    public ArrayList<SCStorytelling> Storytelling;

    protected SCPhoto3D(Parcel in) {
        Url = in.readString();
        Pattern = in.readString();
        // A leading byte marks whether the count is present: 0 means Frames was null and no int
        // follows, and 1 means the next int is the count. For example, a count of 24 is stored as
        // byte 1 followed by int 24.
        if (in.readByte() == 0) {
            Frames = null;
        } else {
            Frames = in.readInt();
        }
        Background = in.readString();
        // The order after Frames is Background, size, Travels, Storytelling, which matches
        // writeToParcel.
        size = in.readParcelable(SCGigapixelSize.class.getClassLoader());
        Travels = in.createTypedArrayList(SCTravel.CREATOR);
        Storytelling = in.createTypedArrayList(SCStorytelling.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Url);
        dest.writeString(Pattern);
        if (Frames == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(Frames);
        }
        dest.writeString(Background);
        dest.writeParcelable(size, flags);
        dest.writeTypedList(Travels);
        dest.writeTypedList(Storytelling);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCPhoto3D> CREATOR = new Creator<SCPhoto3D>() {
        @Override
        public SCPhoto3D createFromParcel(Parcel in) {
            return new SCPhoto3D(in);
        }

        @Override
        public SCPhoto3D[] newArray(int size) {
            return new SCPhoto3D[size];
        }
    };
}
