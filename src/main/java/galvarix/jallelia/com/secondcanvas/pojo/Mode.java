/*
 * Pairs a source file with an optional fixed last level; GigapixelData uses that level, when it is
 * set, in place of the one it derives from image size. Value equality and a matching hash let
 * modes be compared after parcelling.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Mode implements Parcelable, Cloneable {
    private FileToDownload url;
    private Integer lastLevel;

    protected Mode(Parcel in) {
        url = in.readParcelable(FileToDownload.class.getClassLoader());
        // Reverses the encoding in writeToParcel: -1 becomes null, so a real level of -1 also
        // reads back as null.
        int lastLevel = in.readInt();
        if (lastLevel == -1) {
            this.lastLevel = null;
        } else {
            this.lastLevel = lastLevel;
        }
    }

    public Mode(FileToDownload url, Integer lastLevel) {
        this.url = url;
        this.lastLevel = lastLevel;
    }

    public static final Creator<Mode> CREATOR = new Creator<Mode>() {
        @Override
        public Mode createFromParcel(Parcel in) {
            return new Mode(in);
        }

        @Override
        public Mode[] newArray(int size) {
            return new Mode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(url, flags);
        if (lastLevel != null) {
            dest.writeInt(lastLevel);
        } else {
            dest.writeInt(-1);
        }
    }

    public FileToDownload getUrl() {
        return url;
    }

    public Integer getLastLevel() {
        return lastLevel;
    }

    @Override
    public int hashCode() {
        // Starts at 17 and folds in each non-null field. It uses the same two fields as equals, so
        // equal modes hash alike. Example: a null url and lastLevel 3 give 31 * 17 + 3 = 530.
        int result = 17;
        if (url != null) {
            result = 31 * result + url.hashCode();
        }

        if (lastLevel != null) {
            result = 31 * result + lastLevel;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Mode)) {
            return false;
        }
        Mode to = (Mode) obj;
        // Compares urls through FileToDownload.equals, so modes built from separate but equal
        // FileToDownload objects are equal.
        boolean sameUrl = to.url != null ? to.url.equals(this.url) : this.url == null;
        boolean sameLevel = to.lastLevel != null ? to.lastLevel.equals(this.lastLevel) : this.lastLevel == null;
        return (sameUrl && sameLevel);
    }

    @Override
    public Mode clone() {
        try {
            // The copy is shallow and shares the FileToDownload, which has no setters.
            return (Mode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
