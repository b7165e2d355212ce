/*
 * Wraps a JSON reply that lists languages, on top of SCError's error and msg strings.
 * writeToParcel first lets SCError write its two strings and then appends the typed list, and the
 * parcel constructor reads them in that same order. A new field must therefore be added at the
 * same position in both methods.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.listados;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.pojo.json.SCError;

public class SCLanguages extends SCError implements Parcelable {

    @SerializedName("languages")
    public List<SCLanguage> Languages;

    protected SCLanguages(Parcel in) {
        super(in);
        Languages = in.createTypedArrayList(SCLanguage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(Languages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCLanguages> CREATOR = new Creator<SCLanguages>() {
        @Override
        public SCLanguages createFromParcel(Parcel in) {
            return new SCLanguages(in);
        }

        @Override
        public SCLanguages[] newArray(int size) {
            return new SCLanguages[size];
        }
    };
}
