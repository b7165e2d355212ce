/*
 * Holds a titled link that Gson reads from "title" and "url". It is written to a Parcel as those
 * two strings in that order.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCLink implements Parcelable {
    @SerializedName("title")
    public String Title;
    @SerializedName("url")
    public String Url;

    /**
     * SCLinkVideo calls this constructor first, so any subclass fields must come after these two
     * strings in the Parcel.
     */
    protected SCLink(Parcel in) {
        Title = in.readString();
        Url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCLink> CREATOR = new Creator<SCLink>() {
        @Override
        public SCLink createFromParcel(Parcel in) {
            return new SCLink(in);
        }

        @Override
        public SCLink[] newArray(int size) {
            return new SCLink[size];
        }
    };
}
