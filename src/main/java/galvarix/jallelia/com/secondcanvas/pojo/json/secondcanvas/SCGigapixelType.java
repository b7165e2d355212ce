/*
 * Describes one image layer type by a name, an address pattern, a level and an icon. All four are
 * strings taken from Gson, and the object can be put into a Parcel or copied.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCGigapixelType implements Parcelable, Cloneable {
    @SerializedName("name")
    public String Name;

    @SerializedName("pattern")
    public String URL;

    @SerializedName("level")
    public String Level;


    @SerializedName("icon")
    public String Icon;

    protected SCGigapixelType(Parcel in) {
        Name = in.readString();
        URL = in.readString();
        Level = in.readString();
        Icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(URL);
        dest.writeString(Level);
        dest.writeString(Icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCGigapixelType> CREATOR = new Creator<SCGigapixelType>() {
        @Override
        public SCGigapixelType createFromParcel(Parcel in) {
            return new SCGigapixelType(in);
        }

        @Override
        public SCGigapixelType[] newArray(int size) {
            return new SCGigapixelType[size];
        }
    };

    /**
     * Object.clone copies the four fields, and the copy shares the same String instances, which
     * cannot change. Because the class implements Cloneable, super.clone does not throw here, so
     * the null branch is not reached.
     */
    public SCGigapixelType clone() {
        try {
            return (SCGigapixelType) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
