/*
 * Holds the error and msg strings of a JSON reply, which Gson fills, and carries them through an
 * Android Parcel. Other reply classes extend it and write these two strings first.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCError implements Parcelable {

	@SerializedName("error")
	public String	error;
	@SerializedName("msg")
	public String	msg;

	protected SCError(Parcel in) {

		// A null parcel leaves both fields null instead of throwing.
		if ( in != null ) {
			error = in.readString();
			msg = in.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(error);
		dest.writeString(msg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SCError> CREATOR = new Creator<SCError>() {
		@Override
		public SCError createFromParcel(Parcel in) {
			return new SCError(in);
		}

		@Override
		public SCError[] newArray(int size) {
			return new SCError[size];
		}
	};
}
