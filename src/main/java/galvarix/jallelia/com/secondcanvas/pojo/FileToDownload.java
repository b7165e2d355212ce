/*
 * Holds a download source string, a local path and an optional requested width and height, and
 * carries them across Android parcels. Each optional size is a boxed Integer, so null means no
 * size was given; in a parcel null is written as -1, and -1 is read back as null. Equality covers
 * all four fields, so instances can be compared or used as keys after a parcel round trip, and
 * clone gives a shallow copy.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class FileToDownload implements Parcelable, Cloneable {
    private String url;
    private String pathLocal;
    /**
     * Null when no width was given; equals, hashCode and the parcel format all treat null as a
     * value of its own.
     */
    private Integer reqWidth;
    private Integer reqHeight;


    public Integer getReqWidth() {
        return reqWidth;
    }

    public Integer getReqHeight() {
        return reqHeight;
    }

    public FileToDownload(String url, String pathLocal) {
        this.url = url;
        this.pathLocal = pathLocal;
    }

    public FileToDownload(String url, String pathLocal, Integer reqWidth, Integer reqHeight) {
        this.url = url;
        this.pathLocal = pathLocal;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }


    /**
     * Reads in the same order writeToParcel writes: two strings, then width and height as ints. A
     * -1 read back leaves the field null, so a requested size of -1 also arrives as null.
     */
    public FileToDownload(Parcel in) {
        url = in.readString();
        pathLocal = in.readString();
        Integer reqWidthT = in.readInt();
        Integer reqHeightT = in.readInt();
        if (reqWidthT != -1) {
            reqWidth = reqWidthT;
        }
        if (reqHeightT != -1) {
            reqHeight = reqHeightT;
        }
    }

    public static final Creator<FileToDownload> CREATOR = new Creator<FileToDownload>() {
        @Override
        public FileToDownload createFromParcel(Parcel in) {
            return new FileToDownload(in);
        }

        @Override
        public FileToDownload[] newArray(int size) {
            return new FileToDownload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(pathLocal);
        if (reqWidth != null) {
            dest.writeInt(reqWidth);
        } else {
            dest.writeInt(-1);

        }
        if (reqHeight != null) {
            dest.writeInt(reqHeight);
        } else {
            dest.writeInt(-1);

        }
    }

    public String getUrl() {
        return url;
    }

    public String getPathLocal() {
        return pathLocal;
    }

    @Override
    public FileToDownload clone() {
        try {
            return (FileToDownload) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileToDownload)) return false;

        FileToDownload that = (FileToDownload) o;

        if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null)
            return false;
        if (getPathLocal() != null ? !getPathLocal().equals(that.getPathLocal()) : that.getPathLocal() != null)
            return false;
        if (getReqWidth() != null ? !getReqWidth().equals(that.getReqWidth()) : that.getReqWidth() != null)
            return false;
        return getReqHeight() != null ? getReqHeight().equals(that.getReqHeight()) : that.getReqHeight() == null;

    }

    @Override
    public int hashCode() {
        // Folds in the same four fields as equals, in the same order, with null counting as 0, so
        // equal objects hash alike: ((url * 31 + path) * 31 + width) * 31 + height.
        int result = getUrl() != null ? getUrl().hashCode() : 0;
        result = 31 * result + (getPathLocal() != null ? getPathLocal().hashCode() : 0);
        result = 31 * result + (getReqWidth() != null ? getReqWidth().hashCode() : 0);
        result = 31 * result + (getReqHeight() != null ? getReqHeight().hashCode() : 0);
        return result;
    }
}
