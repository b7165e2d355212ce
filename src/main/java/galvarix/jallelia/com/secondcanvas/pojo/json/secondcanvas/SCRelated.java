/*
 * Describes a related item with a name, an author, a thumbnail and a hash. All four are strings
 * mapped by Gson and written to the Parcel in that order.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCRelated implements Parcelable {
    @SerializedName("name")
    public String Name;
    @SerializedName("author")
    public String Author;
    @SerializedName("thumbnail")
    public String thumbnail;
    /**
     * Carried as a plain string: the shown code never computes or checks it.
     */
    @SerializedName("hash")
    public String Hash;

    /**
     * Each read matches the write at the same position in writeToParcel. Reordering one side would
     * shift every field that comes after it.
     */
    protected SCRelated(Parcel in) {
        Name = in.readString();
        Author = in.readString();
        thumbnail = in.readString();
        Hash = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(Author);
        dest.writeString(thumbnail);
        dest.writeString(Hash);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCRelated> CREATOR = new Creator<SCRelated>() {
        @Override
        public SCRelated createFromParcel(Parcel in) {
            return new SCRelated(in);
        }

        @Override
        public SCRelated[] newArray(int size) {
            return new SCRelated[size];
        }
    };
}
