/*
 * Pairs a FileToDownload with an int download method code, both final, and parcels the
 * FileToDownload nested inside its own entry.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable, Cloneable {
    private final FileToDownload url;
    /**
     * Stored and parcelled as a plain int; no values are checked here.
     */
    private final int methodToDownload;

    public ImageData(FileToDownload url, int methodToDownload) {
        this.url = url;
        this.methodToDownload = methodToDownload;
    }

    protected ImageData(Parcel in) {
        // The FileToDownload class loader lets readParcelable rebuild the nested object through
        // its CREATOR. writeToParcel writes it first, then the int.
        url = in.readParcelable(FileToDownload.class.getClassLoader());
        methodToDownload = in.readInt();
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(url, flags);
        dest.writeInt(methodToDownload);
    }

    public FileToDownload getUrl() {
        return url;
    }

    public int getMethodToDownload() {
        return methodToDownload;
    }
}
