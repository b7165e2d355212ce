/*
 * Holds a title and a video reference that Gson fills from JSON keys "title" and "video", and lets
 * them pass through a Parcel. The constructor reads both strings in the same order writeToParcel
 * writes them.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCVideoOffline implements Parcelable {
    @SerializedName("title")
    public String Title;

    @SerializedName("video")
    public String video;

    protected SCVideoOffline(Parcel in) {
        Title = in.readString();
        video = in.readString();
    }

    public static final Parcelable.Creator<SCVideoOffline> CREATOR = new Parcelable.Creator<SCVideoOffline>() {
        @Override
        public SCVideoOffline createFromParcel(Parcel in) {
            return new SCVideoOffline(in);
        }

        @Override
        public SCVideoOffline[] newArray(int size) {
            return new SCVideoOffline[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(video);
    }
}
