/*
 * Extends SCLink with a thumbnail for video links. Its Parcel form is the SCLink strings followed
 * by the thumbnail.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCLinkVideo extends SCLink implements Parcelable {
    @SerializedName("thumbnail")
    public String Thumbnail;

    protected SCLinkVideo(Parcel in) {
        // The parent reads Title and Url first, which matches the super.writeToParcel call at the
        // start of writeToParcel, so Thumbnail has to come after them.
        super(in);
        Thumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(Thumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs its own CREATOR, because the one inherited from SCLink would build a plain SCLink and
     * lose the thumbnail.
     */
    public static final Creator<SCLinkVideo> CREATOR = new Creator<SCLinkVideo>() {
        @Override
        public SCLinkVideo createFromParcel(Parcel in) {
            return new SCLinkVideo(in);
        }

        @Override
        public SCLinkVideo[] newArray(int size) {
            return new SCLinkVideo[size];
        }
    };
}
