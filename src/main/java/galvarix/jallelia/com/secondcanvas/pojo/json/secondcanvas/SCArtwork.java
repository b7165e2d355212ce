/*
 * Holds the full detail of one artwork as Gson parses it from a JSON reply, along with the error
 * and msg strings inherited from SCError. Plain text fields, lists of links, related items and
 * videos, and nested objects for the gigapixel, 3D, literals and button-bar data all live here.
 * writeToParcel and the parcel constructor move every field through an Android Parcel in one fixed
 * sequence. SCError's strings go first, followed by the strings, typed lists and nested
 * parcelables in the order both methods list them.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.pojo.json.SCError;

public class SCArtwork extends SCError implements Parcelable {

    @SerializedName("hash")
    public String Hash;
    @SerializedName("title")
    public String Title;
    @SerializedName("author")
    public String Author;
    @SerializedName("location")
    public String Location;
    /**
     * The JSON key is text; Gson maps it to this differently named field.
     */
    @SerializedName("text")
    public String Description;
    @SerializedName("technique")
    public String Technique;
    @SerializedName("chronology")
    public String Chronology;
    @SerializedName("epoch")
    public String Epoch;
    @SerializedName("size")
    public String Size;
    /**
     * Gson fills this field from the twitter key.
     */
    @SerializedName("twitter")
    public String Hashtag;
    @SerializedName("links")
    public ArrayList<SCLink> Links;
    @SerializedName("audio")
    public String Audio;
    @SerializedName("image")
    public String Image;
    @SerializedName("related")
    public ArrayList<SCRelated> Related;
    @SerializedName("videos")
    public ArrayList<SCLinkVideo> Videos;
    @SerializedName("videosOffline")
    public ArrayList<SCVideoOffline> VideosOffline;
    /**
     * Sign uses the same element type as Videos, so both lists are rebuilt with
     * SCLinkVideo.CREATOR.
     */
    @SerializedName("sign")
    public ArrayList<SCLinkVideo> Sign;
    @SerializedName("reference")
    public String reference;
    @SerializedName("gigapixel")
    public SCGigapixel Gigapixel;
    @SerializedName("object")
    public SCPhoto3D Photo3D;
    @SerializedName("watermark")
    public String Watermark;
    @SerializedName("literals")
    public SCLiterals literals;
    @SerializedName("buttonbar")
    public SCButtonBar buttonBar;
    @SerializedName("menucolor")
    public String	menuColor;

    /**
     * Each read must line up with the matching write in writeToParcel, because a Parcel stores
     * values by position only; one missing or extra read shifts every field after it.
     */
    protected SCArtwork(Parcel in) {
        super(in);
        Hash = in.readString();
        Title = in.readString();
        Author = in.readString();
        Location = in.readString();
        Description = in.readString();
        Technique = in.readString();
        Chronology = in.readString();
        Epoch = in.readString();
        Size = in.readString();
        Hashtag = in.readString();
        // createTypedArrayList returns null where writeTypedList was given a null list, so JSON
        // arrays that were absent stay null after a round trip.
        Links = in.createTypedArrayList(SCLink.CREATOR);
        Audio = in.readString();
        Image = in.readString();
        Related = in.createTypedArrayList(SCRelated.CREATOR);
        Videos = in.createTypedArrayList(SCLinkVideo.CREATOR);
        VideosOffline = in.createTypedArrayList(SCVideoOffline.CREATOR);
        Sign = in.createTypedArrayList(SCLinkVideo.CREATOR);
        reference = in.readString();
        // readParcelable loads the nested class with the given class loader, and returns null
        // where writeParcelable wrote null.
        Gigapixel = in.readParcelable(SCGigapixel.class.getClassLoader());
        Photo3D = in.readParcelable(SCPhoto3D.class.getClassLoader());
        literals = in.readParcelable(SCLiterals.class.getClassLoader() );
        buttonBar = in.readParcelable(SCButtonBar.class.getClassLoader());
        // Watermark is declared before literals but travels after buttonBar. Both methods agree on
        // this position, and that agreement is what matters.
        Watermark = in.readString();
        menuColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(Hash);
        dest.writeString(Title);
        dest.writeString(Author);
        dest.writeString(Location);
        dest.writeString(Description);
        dest.writeString(Technique);
        dest.writeString(Chronology);
        dest.writeString(Epoch);
        dest.writeString(Size);
        dest.writeString(Hashtag);
        dest.writeTypedList(Links);
        dest.writeString(Audio);
        dest.writeString(Image);
        dest.writeTypedList(Related);
        dest.writeTypedList(Videos);
        dest.writeTypedList(VideosOffline);
        dest.writeTypedList(Sign);
        dest.writeString(reference);
        dest.writeParcelable(Gigapixel, flags);
        dest.writeParcelable(Photo3D, flags);
        dest.writeParcelable( literals, flags );
        dest.writeParcelable(buttonBar, flags);
        dest.writeString(Watermark);
        dest.writeString(menuColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCArtwork> CREATOR = new Creator<SCArtwork>() {
        @Override
        public SCArtwork createFromParcel(Parcel in) {
            return new SCArtwork(in);
        }

        @Override
        public SCArtwork[] newArray(int size) {
            return new SCArtwork[size];
        }
    };

}
