/*
 * Holds which buttons of a bar are shown, with one int flag per button. Gson reads the flags from
 * JSON keys that differ from the field names, such as storytelling for detailsVisible. Each
 * is...Visible method treats exactly 1 as visible and any other value, including 0 and 2, as
 * hidden. The eight ints pass through a Parcel in declaration order and are read in the same
 * sequence they are written.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCButtonBar implements Parcelable {

	/**
	 * A missing JSON key leaves an int field at 0, which the matching getter reports as hidden.
	 */
	@SerializedName("video")
	public int	videoVisible;


	@SerializedName("storytelling")
	public int	detailsVisible;


	@SerializedName("artcard")
	public int	infoVisible;


	@SerializedName("rotation")
	public int	rotationVisible;


	@SerializedName("layers")
	public int	modesVisible;


	@SerializedName("zoom")
	public int	zoomVisible;

	@SerializedName("languages")
	public int	languagesVisible;


	@SerializedName("help")
	public int helpVisible;

	/**
	 * Reads the eight flags in the exact order writeToParcel writes them; a new flag must be added
	 * at the same place in both methods.
	 */
	protected SCButtonBar(Parcel in) {
		videoVisible = in.readInt();
		detailsVisible = in.readInt();
		infoVisible = in.readInt();
		rotationVisible = in.readInt();
		modesVisible = in.readInt();
		zoomVisible = in.readInt();
		languagesVisible = in.readInt();
		helpVisible = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(videoVisible);
		dest.writeInt(detailsVisible);
		dest.writeInt(infoVisible);
		dest.writeInt(rotationVisible);
		dest.writeInt(modesVisible);
		dest.writeInt(zoomVisible);
		dest.writeInt(languagesVisible);
		dest.writeInt(helpVisible);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isVideoVisible () 		{ return videoVisible == 1; }
	public boolean isDetailsVisible () 		{ return detailsVisible == 1; }
	public boolean isInfoVisible () 		{ return infoVisible == 1; }
	public boolean isRotationVisible () 	{ return rotationVisible == 1; }
	public boolean isModesVisible () 		{ return modesVisible == 1; }
	public boolean isZoomVisible () 		{ return zoomVisible == 1; }
	public boolean isLanguagesVisible () 	{ return languagesVisible == 1; }
	public boolean isHelpVisible () 	    { return helpVisible == 1; }

	public static final Creator<SCButtonBar> CREATOR = new Creator<SCButtonBar>() {
		@Override
		public SCButtonBar createFromParcel(Parcel in) {
			return new SCButtonBar(in);
		}

		@Override
		public SCButtonBar[] newArray(int size) {
			return new SCButtonBar[size];
		}
	};

}
