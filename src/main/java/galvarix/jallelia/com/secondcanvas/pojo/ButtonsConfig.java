/*
 * Holds the settings for a button bar: the gigapixel types, the selected and alternative
 * exhibitions, seven visibility flags plus isAudioTour, and eleven help link strings. Instances
 * come from ButtonsConfigBuilder through the protected constructor, or from a Parcel through
 * CREATOR. There are no setters, so fields stay as built, except for the list that getTypes hands
 * out. OnRecordActivityView receives it in onNewArtworkLoaded and addOrUpdateFragmentButtons.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCGigapixelType;

public class ButtonsConfig  implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance written by writeToParcel; it delegates
     * to the Parcel constructor.
     */
    public static final Creator<ButtonsConfig> CREATOR = new Creator<ButtonsConfig>() {
        @Override
        public ButtonsConfig createFromParcel(Parcel in) {
            return new ButtonsConfig(in);
        }

        @Override
        public ButtonsConfig[] newArray(int size) {
            return new ButtonsConfig[size];
        }
    };
    /**
     * Stored by reference from the builder or read fresh from a Parcel; null when it was never
     * set.
     */
    private ArrayList<SCGigapixelType> types;
    private SCExhibition selectedExhibition;
    private SCExhibitions altExhibitions;

    public boolean isDetailsVisible() {
        return detailsVisible;
    }

    private boolean detailsVisible;

    /**
     * Reports modesVisible; the getter name differs from the field and from the builder's
     * setModesVisible.
     */
    public boolean isModosVisible() {

        return modesVisible;
    }

    private boolean modesVisible;

    public boolean isInfoVisible() {
        return infoVisible;
    }

    private boolean infoVisible;

    public boolean isVideoVisible() {
        return videoVisible;
    }

    private boolean videoVisible;

    public boolean isRotationVisible() {
        return rotationVisible;
    }

    private boolean rotationVisible;

    /**
     * Reports languagesVisible, which is stored from the constructor's langsVisible parameter.
     */
    public boolean isLangsVisible() {
        return languagesVisible;
    }

    private boolean languagesVisible;

    public boolean isHelpVisible() {
        return helpVisible;
    }

    private boolean helpVisible;


    public boolean isAudioTour() {
        return isAudioTour;
    }

    private boolean isAudioTour = false;

    // <editor-fold desc="Enlaces de ayuda">
    private String helpNavigation;
    private String helpButtonbar;
    private String helpHomeButton;
    private String helpRotationButton;
    private String helpArtcardButton;
    private String helpStorytellingButton;
    private String helpVideoButton;
    private String helpLayersButton;
    private String helpLanguagesButton;
    private String helphelpButton;
    private String helpZoomButton;
    // </editor-fold>


    protected ButtonsConfig(ArrayList<SCGigapixelType> types, SCExhibition selectedExhibition, SCExhibitions altExhibitions, boolean detailsVisible, boolean modesVisible, boolean infoVisible, boolean isAudioTour, boolean videoVisible, boolean rotationVisible, boolean langsVisible, boolean helpVisible, String helpNavigation, String helpButtonbar, String helpHomeButton, String helpRotationButton, String helpArtcardButton, String helpStorytellingButton, String helpVideoButton, String helpLayersButton, String helpLanguagesButton, String helphelpButton, String helpZoomButton) {
        // Assigns every argument directly, so the types list and the exhibition objects are shared
        // with the caller rather than copied. Parameters are positional and many share a type, so
        // swapping two booleans, such as videoVisible and rotationVisible, still compiles and
        // shows the wrong button.
        this.types = types;
        this.altExhibitions = altExhibitions;
        this.selectedExhibition = selectedExhibition;
        this.detailsVisible = detailsVisible;
        this.modesVisible = modesVisible;
        this.infoVisible = infoVisible;
        this.videoVisible = videoVisible;
        this.rotationVisible = rotationVisible;
        this.languagesVisible = langsVisible;
        this.helpVisible = helpVisible;
        this.isAudioTour = isAudioTour;
        this.helpNavigation = helpNavigation;
        this.helpButtonbar = helpButtonbar;
        this.helpHomeButton = helpHomeButton;
        this.helpRotationButton = helpRotationButton;
        this.helpArtcardButton = helpArtcardButton;
        this.helpStorytellingButton = helpStorytellingButton;
        this.helpVideoButton = helpVideoButton;
        this.helpLayersButton = helpLayersButton;
        this.helpLanguagesButton = helpLanguagesButton;
        this.helphelpButton = helphelpButton;
        this.helpZoomButton = helpZoomButton;
    }

    /**
     * Reads in exactly the order writeToParcel writes: types, eight flags, altExhibitions,
     * selectedExhibition, then the eleven help links. A field added to only one side, or at a different position, shifts every
     * later read onto the wrong bytes.
     */
    protected ButtonsConfig(Parcel in) {
        // createTypedArrayList pairs with writeTypedList; a null list is written as a length of -1
        // and read back as null.
        types = in.createTypedArrayList(SCGigapixelType.CREATOR);
        // Each flag travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        detailsVisible = in.readByte() != 0;
        modesVisible = in.readByte() != 0;
        infoVisible = in.readByte() != 0;
        isAudioTour = in.readByte() != 0;
        videoVisible = in.readByte() != 0;
        rotationVisible = in.readByte() != 0;
        languagesVisible = in.readByte() != 0;
        helpVisible = in.readByte() != 0;
        // Each nested Parcelable is read with its own class's loader, and a null written by
        // writeParcelable comes back as null.
        altExhibitions = in.readParcelable(SCExhibitions.class.getClassLoader());
        selectedExhibition = in.readParcelable(SCExhibition.class.getClassLoader());
        // readString returns null for a string written as null, so unset help links survive the
        // round trip as null.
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
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed on to both nested writeParcelable calls. Any change to
        // this write order must be made to the Parcel constructor too.
        dest.writeTypedList(types);
        dest.writeByte((byte) (detailsVisible ? 1 : 0));
        dest.writeByte((byte) (modesVisible ? 1 : 0));
        dest.writeByte((byte) (infoVisible ? 1 : 0));
        dest.writeByte((byte) (isAudioTour ? 1 : 0));
        dest.writeByte((byte) (videoVisible ? 1 : 0));
        dest.writeByte((byte) (rotationVisible ? 1 : 0));
        dest.writeByte((byte) (languagesVisible ? 1 : 0));
        dest.writeByte((byte) (helpVisible ? 1 : 0));
        dest.writeParcelable(altExhibitions, flags);
        dest.writeParcelable(selectedExhibition, flags);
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
    }

    public SCExhibitions getAltExhibitions() {

        return altExhibitions;
    }

    public SCExhibition getSelectedExhibition() {

        return selectedExhibition;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this config and anything
     * else holding the same list.
     */
    public ArrayList<SCGigapixelType> getTypes() {

        return types;
    }

    /**
     * This and the other ten help getters return the stored string as it is, or null when it was
     * never set.
     */
    public String getHelpNavigation() {
        return helpNavigation;
    }

    public String getHelpButtonbar() {
        return helpButtonbar;
    }

    public String getHelpHomeButton() {
        return helpHomeButton;
    }

    public String getHelpRotationButton() {
        return helpRotationButton;
    }

    public String getHelpArtcardButton() {
        return helpArtcardButton;
    }

    public String getHelpStorytellingButton() {
        return helpStorytellingButton;
    }

    public String getHelpVideoButton() {
        return helpVideoButton;
    }

    public String getHelpLayersButton() {
        return helpLayersButton;
    }

    public String getHelpLanguagesButton() {
        return helpLanguagesButton;
    }

    public String getHelphelpButton() {
        return helphelpButton;
    }

    public String getHelpZoomButton() {
        return helpZoomButton;
    }
}
