/*
 * Carries five text labels: a welcome text, a language prompt, a start button caption and two help
 * texts. They pass through a Parcel as strings in declaration order.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

public class SCLabels implements Parcelable {
    /**
     * With no SerializedName annotations, Gson matches these fields by their Java names, so
     * renaming a field changes the JSON key it reads.
     */
    public String welcomeText;
    public String chooseLang;
    public String startButton;
    public String help1;
    public String help2;

    protected SCLabels(Parcel in) {
        // Each read pairs with the write at the same position in writeToParcel.
        welcomeText = in.readString();
        chooseLang = in.readString();
        startButton = in.readString();
        help1 = in.readString();
        help2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(welcomeText);
        dest.writeString(chooseLang);
        dest.writeString(startButton);
        dest.writeString(help1);
        dest.writeString(help2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCLabels> CREATOR = new Creator<SCLabels>() {
        @Override
        public SCLabels createFromParcel(Parcel in) {
            return new SCLabels(in);
        }

        @Override
        public SCLabels[] newArray(int size) {
            return new SCLabels[size];
        }
    };
}
