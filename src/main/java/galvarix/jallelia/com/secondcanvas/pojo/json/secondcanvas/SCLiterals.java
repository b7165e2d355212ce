/*
 * Holds the text strings shown to users, each one filled by Gson from the JSON key in its
 * SerializedName annotation. The fields fall into eleven general texts, a group of help texts for
 * navigation and for each button, and a close caption. The whole object moves between components
 * through a Parcel as a flat sequence of strings, with no length or count written before them.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SCLiterals implements Parcelable {
    /**
     * A Java field can be renamed freely, because Gson matches the JSON against the string in
     * SerializedName and not against the field name.
     */
    @SerializedName("related")
    public String Related;
    @SerializedName("detailPosition")
    public String DetailPosition;
    @SerializedName("links")
    public String Links;
    @SerializedName("social")
    public String Social;
    @SerializedName("guideSigns")
    public String GuideSigns;
    @SerializedName("videos")
    public String Videos;
    @SerializedName("location")
    public String Location;
    @SerializedName("enviarTwit")
    public String EnviarTwit;
    @SerializedName("twitEnviado")
    public String TwitEnviado;
    @SerializedName("falloEnviarComentario")
    public String FalloEnviarComentario;
    @SerializedName("errorDescargaModelo")
    public String ErrorDescargaModelo;

    /**
     * The help texts start here. In the Parcel they come straight after ErrorDescargaModelo.
     */
    @SerializedName("helpNavigation")
    public String helpNavigation;

    @SerializedName("helpButtonbar")
    public String helpButtonbar;

    @SerializedName("helpHomeButton")
    public String helpHomeButton;
    @SerializedName("helpRotationButton")
    public String helpRotationButton;
    @SerializedName("helpArtcardButton")
    public String helpArtcardButton;
    @SerializedName("helpStorytellingButton")
    public String helpStorytellingButton;
    @SerializedName("helpVideoButton")
    public String helpVideoButton;
    @SerializedName("helpLayersButton")
    public String helpLayersButton;
    @SerializedName("helpLanguagesButton")
    public String helpLanguagesButton;
    /**
     * The key is spelled "helphelpButton", so the JSON must use exactly that key for this field to
     * be filled.
     */
    @SerializedName("helphelpButton")
    public String helphelpButton;
    @SerializedName("helpZoomButton")
    public String helpZoomButton;

    /**
     * This field ends the sequence in both Parcel methods.
     */
    @SerializedName("close")
    public String close;

    /**
     * The parcel holds 23 strings in a fixed sequence. Each read here pairs with the write at the
     * same position in writeToParcel, so a new field must go in at the same place on both sides.
     */
    protected SCLiterals(Parcel in) {
        Related = in.readString();
        DetailPosition = in.readString();
        Links = in.readString();
        Social = in.readString();
        GuideSigns = in.readString();
        Videos = in.readString();
        Location = in.readString();
        EnviarTwit = in.readString();
        TwitEnviado = in.readString();
        FalloEnviarComentario = in.readString();
        ErrorDescargaModelo = in.readString();

        // From this point the help strings are read in the same order as their writes from
        // helpNavigation onward.
        helpNavigation = in.readString();
        helpButtonbar = in.readString();
        helpHomeButton = in.readString();
        helpRotationButton = in.readString();
        helpArtcardButton = in.readString();
        helpStorytellingButton = in.readString();
        helpVideoButton = in.readString();
        helpLayersButton = in.readString();
        helpLanguagesButton = in.readString();
        helphelpButton = in.readString();
        helpZoomButton = in.readString();
        close = in.readString();
    }

    /**
     * A string that Gson left null is written as null and reads back as null, so a missing JSON
     * key stays missing after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Related);
        dest.writeString(DetailPosition);
        dest.writeString(Links);
        dest.writeString(Social);
        dest.writeString(GuideSigns);
        dest.writeString(Videos);
        dest.writeString(Location);
        dest.writeString(EnviarTwit);
        dest.writeString(TwitEnviado);
        dest.writeString(FalloEnviarComentario);
        dest.writeString(ErrorDescargaModelo);
        dest.writeString(helpNavigation);
        dest.writeString(helpButtonbar);
        dest.writeString(helpHomeButton);
        dest.writeString(helpRotationButton);
        dest.writeString(helpArtcardButton);
        dest.writeString(helpStorytellingButton);
        dest.writeString(helpVideoButton);
        dest.writeString(helpLayersButton);
        dest.writeString(helpLanguagesButton);
        dest.writeString(helphelpButton);
        dest.writeString(helpZoomButton);
        dest.writeString(close);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCLiterals> CREATOR = new Creator<SCLiterals>() {
        @Override
        public SCLiterals createFromParcel(Parcel in) {
            return new SCLiterals(in);
        }

        @Override
        public SCLiterals[] newArray(int size) {
            return new SCLiterals[size];
        }
    };
}
