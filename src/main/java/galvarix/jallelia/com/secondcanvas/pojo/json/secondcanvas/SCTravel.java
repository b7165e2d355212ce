/*
 * Describes one detail item of a canvas, with its title, text, media references, captions and
 * placement data. Placement is held as a position object and a size object that can be parcelled.
 * Gson fills the public fields from the JSON keys given in the annotations. The Parcel constructor
 * must read exactly the sequence writeToParcel writes: four strings, the position, the size, three
 * strings, then five ints.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCTravel implements Parcelable {

    @SerializedName("title")
    public String Title;

    /**
     * The JSON key "text" fills this field, so its name and its key differ.
     */
    @SerializedName("text")
    public String Description;

    @SerializedName("video")
    public String Video;

    @SerializedName("thumbnail")
    public String Thumbnail;

    @SerializedName("position")
    public SCPosition Position;

    @SerializedName("size")
    public SCSize Size;

    @SerializedName("imagenAdj")
    public String ImagenAdj;

    @SerializedName("imagenAdjThumb")
    public String ImagenAdjThumb;

    @SerializedName("caption")
    public String Caption;

    @SerializedName("layer")
    public int Layer;

    @SerializedName("type")
    public int type;

    @SerializedName("frame")
    public int frame;

    @SerializedName("idDetail")
    public int idDetail;

    @SerializedName("rotation")
    public int rotation;

    protected SCTravel(Parcel in) {
        Title = in.readString();
        Description = in.readString();
        Video = in.readString();
        Thumbnail = in.readString();
        // Nested parcelables are read with their own class loader. A null written by
        // writeParcelable comes back as null, so a missing position or size survives the round
        // trip.
        Position = in.readParcelable(SCPosition.class.getClassLoader());
        // SCSize keeps a null width or height itself by storing -1.
        Size = in.readParcelable(SCSize.class.getClassLoader());
        ImagenAdj = in.readString();
        ImagenAdjThumb = in.readString();
        Caption = in.readString();
        Layer = in.readInt();
        type = in.readInt();
        frame = in.readInt();
        idDetail = in.readInt();
        rotation = in.readInt();
    }

    public static final Creator<SCTravel> CREATOR = new Creator<SCTravel>() {
        @Override
        public SCTravel createFromParcel(Parcel in) {
            return new SCTravel(in);
        }

        @Override
        public SCTravel[] newArray(int size) {
            return new SCTravel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Description);
        dest.writeString(Video);
        dest.writeString(Thumbnail);
        dest.writeParcelable(Position, flags);
        dest.writeParcelable(Size, flags);
        dest.writeString(ImagenAdj);
        dest.writeString(ImagenAdjThumb);
        dest.writeString(Caption);
        dest.writeInt(Layer);
        dest.writeInt(type);
        dest.writeInt(frame);
        dest.writeInt(idDetail);
        dest.writeInt(rotation);
    }
}
