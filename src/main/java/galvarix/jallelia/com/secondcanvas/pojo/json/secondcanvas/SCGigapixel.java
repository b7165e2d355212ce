/*
 * Describes a tiled image as read by Gson: its base address, tile size, background, layer types,
 * travels, audio tour, size, storytelling items and a map flag. Travels and Storytelling are read
 * through their own Gson adapters instead of the default list mapping. The Parcel form writes the
 * fields in one fixed sequence, and the Parcel constructor reads them back in that same sequence.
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

public class SCGigapixel implements Parcelable {
    @SerializedName("url")
    public String Url;
    @SerializedName("tile")
    public int TileSize;
    @SerializedName("background")
    public String Background;

    @JsonAdapter(SCTravelsDeserializer.class)
    @SerializedName("travels")
    public ArrayList<SCTravel> Travels;

    @SerializedName("types")
    public ArrayList<SCGigapixelType> Types;

    @SerializedName("audiotour")
    public SCGigapixelAudioTour Audiotours;
    @SerializedName("size")
    public SCGigapixelSize size;

    @JsonAdapter(SCStorytellingDeserializer.class)
    @SerializedName("storytelling")
    public ArrayList<SCStorytelling> Storytelling;

    @SerializedName("map")
    public boolean map;

    protected SCGigapixel(Parcel in) {
        Url = in.readString();
        TileSize = in.readInt();
        Background = in.readString();
        // Types is read before Travels here, which matches writeToParcel even though the fields
        // are declared the other way round. Both sides must keep this order, or every later field
        // would be read from the wrong place.
        Types = in.createTypedArrayList(SCGigapixelType.CREATOR);
        Travels = in.createTypedArrayList(SCTravel.CREATOR);
        Audiotours = in.readParcelable(SCGigapixelAudioTour.class.getClassLoader());
        size = in.readParcelable(SCGigapixelSize.class.getClassLoader());
        Storytelling = in.createTypedArrayList(SCStorytelling.CREATOR);
        // True is written as 1 and false as -1, so any value other than 1 reads back as false.
        map = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Url);
        dest.writeInt(TileSize);
        dest.writeString(Background);
        dest.writeTypedList(Types);
        dest.writeTypedList(Travels);
        dest.writeParcelable(Audiotours, flags);
        dest.writeParcelable(size, flags);
        dest.writeTypedList(Storytelling);
        dest.writeInt(map ? 1 : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCGigapixel> CREATOR = new Creator<SCGigapixel>() {
        @Override
        public SCGigapixel createFromParcel(Parcel in) {
            return new SCGigapixel(in);
        }

        @Override
        public SCGigapixel[] newArray(int size) {
            return new SCGigapixel[size];
        }
    };
}
