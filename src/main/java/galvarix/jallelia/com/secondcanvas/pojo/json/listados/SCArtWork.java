/*
 * Describes one entry of an artwork list. Gson fills its strings from JSON, and the Parcel methods
 * carry it between Android components. The parcel constructor reads the eight strings in the same
 * order writeToParcel writes them, and SCArtWorks rebuilds a list of these through CREATOR.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.listados;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCArtWork implements Parcelable {

    public static final float ZIP_SPACE_FACTOR = 2.2f;


    @SerializedName("name")
    public String Name;
    @SerializedName("author")
    public String Author;
    @SerializedName("thumbnail")
    public String Thumbnail;
    @SerializedName("hash")
    public String Hash;
    @SerializedName("cover")
    public String Cover;
    @SerializedName("zip")
    public String ZipGigapixel;
    @SerializedName("zip2")
    public String ZipDetails;
    /**
     * The size arrives as a string, not a number, so any arithmetic on it needs parsing first.
     */
    @SerializedName("size")
    public String ZipSumSize;

    /**
     * Builds an entry that holds only the hash; every other field stays null until it is set.
     */
    public SCArtWork( String hash ) {
        Hash = hash;
    }

    /**
     * The order of reads here must match writeToParcel exactly, because Parcel strings carry no
     * keys; swapping two reads would silently mix up the values.
     */
    protected SCArtWork(Parcel in) {
        Name = in.readString();
        Author = in.readString();
        Thumbnail = in.readString();
        Hash = in.readString();
        Cover = in.readString();
        ZipGigapixel = in.readString();
        ZipDetails = in.readString();
        ZipSumSize = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(Author);
        dest.writeString(Thumbnail);
        dest.writeString(Hash);
        dest.writeString(Cover);
        dest.writeString(ZipGigapixel);
        dest.writeString(ZipDetails);
        dest.writeString(ZipSumSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCArtWork> CREATOR = new Creator<SCArtWork>() {
        @Override
        public SCArtWork createFromParcel(Parcel in) {
            return new SCArtWork(in);
        }

        @Override
        public SCArtWork[] newArray(int size) {
            return new SCArtWork[size];
        }
    };
}
