/*
 * Holds the state of one exhibition: language data, labels, flag images, button colors, fonts, the
 * artwork list and the index of the selected artwork. The selected index picks an entry from the
 * artwork list. The path helpers pass that entry to CacheHelper to find cached files, and return
 * an empty string when no valid artwork is selected. All fields, private ones included, go through
 * an Android Parcel in one fixed order, and dameCopia relies on that round trip to build a
 * separate copy.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;

public class SCExhibition implements Parcelable {

    public String iso;
    public String language;
    public SCLabels labels;
    public boolean bFlags;
    public String flag;
    public String flagSmall;

    private String 	btnColor;
    /**
     * btnColorText and btnCollorRollText act as flags: 1 selects white text and any other value
     * selects black, as the getters show.
     */
    private int	btnColorText;
    private String	btnColorRoll;
    private int btnCollorRollText;
    @SerializedName("fonts")
    private String[]	fonts;

    SCArtWorks artworks;
    int selectedArtwork;


    // Copies this object through a parcel round trip
    public SCExhibition dameCopia () {

        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must go back to 0 before
        // createFromParcel reads; recycle then hands the pooled parcel back.
        parcel.setDataPosition(0);
        // Nested objects such as labels and artworks are rebuilt as new objects from the parcel.
        SCExhibition r = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return r;
    }


    protected SCExhibition(Parcel in) {

        iso = in.readString();
        language = in.readString();
        labels = in.readParcelable(SCLabels.class.getClassLoader() );
        // The boolean travels as an int, 1 for true and 0 for false, because writeToParcel writes
        // it that way.
        bFlags = in.readInt() != 0;
        flag = in.readString();
        flagSmall = in.readString();
        btnColor = in.readString();
        btnColorText = in.readInt();
        btnColorRoll = in.readString();
        btnCollorRollText = in.readInt();
        fonts = in.createStringArray();

        artworks = in.readParcelable( SCArtWorks.class.getClassLoader() );
        selectedArtwork = in.readInt();
    }

    public SCArtWorks getArtworks() {
        return artworks;
    }

    public void setArtworks( SCArtWorks artworks ) {
        this.artworks = artworks;
    }

    /**
     * Returns null when the list or its items are missing or the index is out of range. For
     * example, with three artworks an index of 3 or -1 gives null, while an index of 2 gives the
     * last one.
     */
    public SCArtWork getSelectedArtwork () {
        if ( artworks == null || artworks.Artworks == null )
            return null;
        if ( selectedArtwork < 0 || selectedArtwork >= artworks.Artworks.size() )
            return null;
        return artworks.Artworks.get( selectedArtwork );
    }

    public int getSelectedArtworkIndex () {
        return selectedArtwork;
    }

   public void setSelectedArtworkIndex ( Context context, int index ) {
        // The index is stored without a range check; getSelectedArtwork handles a bad index by
        // returning null.
        selectedArtwork = index;
    }

    public String getArtworkLocalPathFromUrl (Context context, String url ) {

        SCArtWork artwork = getSelectedArtwork();

        // An empty string, not null, tells callers that there is no valid selected artwork.
        if ( artwork == null )
            return "";

        return CacheHelper.getArtworkCachePathFromUrl( context, artwork, url );
    }

    public String getArtworkLocalPathFromFilename ( Context context, String filename ) {

        SCArtWork artwork = getSelectedArtwork();

        if ( artwork == null )
            return "";

        return CacheHelper.getArtworkCachePathFromFilename( context, artwork, filename );
    }

    public String getArtworkCacheDir(Context context) {

        SCArtWork artwork = getSelectedArtwork();

        if ( artwork == null )
            return "";

        return CacheHelper.getArtworkCacheDir( context, artwork );
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(iso);
        dest.writeString(language);
        dest.writeParcelable(labels, flags);
        dest.writeInt(bFlags ? 1 : 0);
        dest.writeString(flag);
        dest.writeString(flagSmall);
        dest.writeString(btnColor);
        dest.writeInt(btnColorText);
        dest.writeString(btnColorRoll);
        dest.writeInt(btnCollorRollText);
        dest.writeStringArray(fonts);

        dest.writeParcelable(artworks, flags);
        dest.writeInt(selectedArtwork);
    }

    public String[] getFonts() {
		return fonts;
	}

    /**
     * The stored string must be a color that Color.parseColor accepts, such as #RRGGBB, or the
     * call throws IllegalArgumentException.
     */
    public int getBtnColor () 			{ return Color.parseColor(btnColor); 	}
    public int getBtnColorRoll () 		{ return Color.parseColor(btnColorRoll); }
    public String getStringBtnColorRoll () 	{ return btnColorRoll; }
    public int getBtnColorText () 		{ return btnColorText == 1 ? Color.WHITE : Color.BLACK;  }
    public int getBtnColorRollText () 	{ return btnCollorRollText == 1 ? Color.WHITE : Color.BLACK;  }


    public static final Creator<SCExhibition> CREATOR = new Creator<SCExhibition>() {
        @Override
        public SCExhibition createFromParcel(Parcel in) {
            return new SCExhibition(in);
        }

        @Override
        public SCExhibition[] newArray(int size) {
            return new SCExhibition[size];
        }
    };
}
