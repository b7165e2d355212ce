/*
 * Holds a list of exhibitions and marks one of them as selected by its index. Callers can find an
 * exhibition by position, by language name or by iso code, and can attach artworks to it. The name
 * and iso lookups scan the list in order, compare without regard to case and stop at the first
 * match. They return -1 or null when nothing matches or when the list is null. The selection index
 * and the list go into a Parcel after the state that SCError writes.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import galvarix.jallelia.com.secondcanvas.pojo.json.SCError;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;

public class SCExhibitions extends SCError implements Parcelable {
    /**
     * Defaults to the first entry. Nothing checks it against the list size, so a value out of
     * range only shows up as null from getSelectedExhibition.
     */
    int selectedExhibition = 0;
    /**
     * Can stay null until setExhibitions is called, and each method below tests for null before it
     * reads the list.
     */
    private List<SCExhibition> exhibitions;

    public SCExhibitions() {
        super(null);
    }

    public static final Parcelable.Creator<SCExhibitions> CREATOR =
            new Parcelable.Creator<SCExhibitions>() {
                public SCExhibitions createFromParcel(Parcel in) {
                    return new SCExhibitions(in);
                }

                public SCExhibitions[] newArray(int size) {
                    return new SCExhibitions[size];
                }
            };
    protected SCExhibitions(Parcel in) {
        super(in);
        // Reads follow the order of writeToParcel: the parent state first, then this int, then the
        // list.
        selectedExhibition = in.readInt();
        exhibitions = in.createTypedArrayList(SCExhibition.CREATOR);
    }

    public List<SCExhibition> getExhibitions() {
        return exhibitions;
    }


    //---- Selected exhibition to show
    public void setSelectedExhibitionIndex(int index) { selectedExhibition = index; }

    public int getSelectedExhibitionIndex() { return selectedExhibition; }

    public SCExhibition getSelectedExhibition() { return getExhibition(selectedExhibition); }
    //----- END Selected exhibition to show

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selectedExhibition);
        dest.writeTypedList(exhibitions);
    }

    /**
     * Returns null rather than throwing when the list is null or the index is outside 0..size-1.
     * With three entries, index 3 or index -1 both give null.
     */
    public SCExhibition getExhibition(int index) {
        if(exhibitions == null || index < 0 || index >= exhibitions.size())
            return null;

        return exhibitions.get(index);
    }

    public void setExhibitions(List<SCExhibition> exhibitions) {
        this.exhibitions = exhibitions;
    }

    /**
     * Does nothing when the index is out of range, so the caller gets no sign that the artworks
     * were dropped.
     */
    public void setArtworks(int exhibitionIndex, SCArtWorks artworks) {
        if(exhibitions == null || exhibitionIndex < 0 || exhibitionIndex >= exhibitions.size())
            return;

        exhibitions.get(exhibitionIndex).setArtworks(artworks);
    }

    /**
     * Matches on the language field, not on iso. Returns false both when the list is null and when
     * no exhibition has that language.
     */
    public boolean setArtworks(String language, SCArtWorks artworks) {
        if(exhibitions == null)
            return false;

        SCExhibition exhibition = getExhibition(language);
        if(exhibition != null) {
            exhibition.setArtworks(artworks);
            return true;
        }

        return false;
    }

    public SCExhibition getExhibition(String language) {
        // The -1 from getExhibitionIndex also covers a null list, so the get below only runs with
        // a valid index.
        int index = getExhibitionIndex(language);
        if(index >= 0)
            return exhibitions.get( index );

        return null;
    }

    public int getExhibitionIndex(String language) {
        if( exhibitions == null )
            return -1;

        int len = exhibitions.size();
        for(int i = 0; i < len; i++) {
            if( exhibitions.get(i).language.equalsIgnoreCase(language) )
                return i;
        }

        return -1;
    }

    public SCExhibition getExhibitionByIso(String iso) {
        int index = getExhibitionIndexByIso(iso);
        if(index >= 0)
            return exhibitions.get( index );

        return null;
    }

    public int getExhibitionIndexByIso(String iso) {
        if( exhibitions == null )
            return -1;

        int len = exhibitions.size();
        for(int i = 0; i < len; i++) {
            if( exhibitions.get(i).iso.equalsIgnoreCase(iso) )
                return i;
        }

        return -1;
    }

    /**
     * Collects the iso value of each exhibition in list order, not its language field. A null list
     * gives an empty list, not null.
     */
    public ArrayList<String> getAllLanguages() {
        if( exhibitions == null )
            return new ArrayList<String>();

        ArrayList<String> lang = new ArrayList<String>( exhibitions.size() );

        int len = exhibitions.size();
        for(int i = 0; i < len; i++) {
            lang.add( exhibitions.get(i).iso );
        }

        return lang;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
