/*
 * Carries a help label's title, an int array location and a width across parcels. The View
 * reference is never written, so an item rebuilt from a parcel has a null view.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class HelpItem implements Parcelable {
    public int[] location;
    public int width;
    public String title;
    public View view;

    public HelpItem(String title, int[] location, int width) {
        this.title = title;
        this.location = location;
        this.width = width;
    }


    protected HelpItem(Parcel in) {
        title = in.readString();
        // If writeIntArray was given null, createIntArray returns null here.
        location = in.createIntArray();
        width = in.readInt();
    }

    public static final Creator<HelpItem> CREATOR = new Creator<HelpItem>() {
        @Override
        public HelpItem createFromParcel(Parcel in) {
            return new HelpItem(in);
        }

        @Override
        public HelpItem[] newArray(int size) {
            return new HelpItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is title, location, width, and it must match the Parcel constructor.
        dest.writeString(title);
        dest.writeIntArray(location);
        dest.writeInt(width);
    }
}
