/*
 * Holds one language entry, a key and a display name, which Gson fills and Android parcels pass
 * between components. The constructor reads Key and then Name, the same order writeToParcel uses,
 * and SCLanguages uses CREATOR to rebuild a list of these.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.listados;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCLanguage implements Parcelable {

    @SerializedName("key")
    public String Key;
    @SerializedName("name")
    public String Name;

    protected SCLanguage(Parcel in) {
        Key = in.readString();
        Name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Key);
        dest.writeString(Name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCLanguage> CREATOR = new Creator<SCLanguage>() {
        @Override
        public SCLanguage createFromParcel(Parcel in) {
            return new SCLanguage(in);
        }

        @Override
        public SCLanguage[] newArray(int size) {
            return new SCLanguage[size];
        }
    };
}
