/*
 * Wraps a JSON reply that lists artworks, and inherits error and msg from SCError. In a parcel the
 * parent's two strings come first and the typed list follows, so the constructor calls super
 * before it reads the list.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.listados;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.pojo.json.SCError;

public class SCArtWorks extends SCError implements Parcelable {

	@SerializedName("artworks")
	public List<SCArtWork>	Artworks;

	protected SCArtWorks(Parcel in) {
		super(in);
		// A null list written by writeTypedList is read back as null, not as an empty list.
		Artworks = in.createTypedArrayList(SCArtWork.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(Artworks);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SCArtWorks> CREATOR = new Creator<SCArtWorks>() {
		@Override
		public SCArtWorks createFromParcel(Parcel in) {
			return new SCArtWorks(in);
		}

		@Override
		public SCArtWorks[] newArray(int size) {
			return new SCArtWorks[size];
		}
	};
}
