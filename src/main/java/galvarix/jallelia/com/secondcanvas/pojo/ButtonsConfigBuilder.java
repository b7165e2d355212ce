/*
 * Collects the values for a ButtonsConfig one setter at a time, then passes them all to its
 * protected constructor in createBotoneraConfig, which this package is allowed to call. Fields
 * never set stay null or false, and nothing checks whether any were set. The builder keeps its
 * values after building, so repeated calls give separate configs that share the same types list
 * and exhibition objects.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCGigapixelType;

public class ButtonsConfigBuilder {
    private ArrayList<SCGigapixelType> types;
    private SCExhibition selectedExhibition;
    private SCExhibitions altExhibitions;

    private boolean detailsVisible;
    private boolean modesVisible;
    private boolean infoVisible;
    private boolean isAudioTour = false;
    private boolean videoVisible;
    private boolean rotationVisible;
    private boolean languagesVisible;
    private boolean helpVisible;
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

    public ButtonsConfigBuilder() {
    }

    /**
     * This setter and the eight after it, up to setRotationVisible, return this so that calls can
     * chain.
     */
    public ButtonsConfigBuilder setTypes(ArrayList<SCGigapixelType> types) {
        this.types = types;
        return this;
    }

    public ButtonsConfigBuilder setAltExhibitions(SCExhibitions altExhibitions) {
        this.altExhibitions = altExhibitions;
        return this;
    }

    public ButtonsConfigBuilder setModesVisible(boolean modesVisible) {
        this.modesVisible = modesVisible;
        return this;
    }


    public ButtonsConfigBuilder setDetailsVisible(boolean detailsVisible) {
        this.detailsVisible = detailsVisible;
        return this;
    }


    public ButtonsConfigBuilder setInfoVisible(boolean infoVisible) {
        this.infoVisible = infoVisible;
        return this;
    }

    public ButtonsConfigBuilder setVideoVisible(boolean videoVisible){
        this.videoVisible = videoVisible;
        return this;
    }

    public ButtonsConfigBuilder setHelpVisible(boolean helpVisible) {
        this.helpVisible = helpVisible;
        return this;
    }

    public ButtonsConfigBuilder setLanguagesVisible(boolean languagesVisible) {
        this.languagesVisible = languagesVisible;
        return this;
    }


    public ButtonsConfigBuilder setRotationVisible(boolean rotationVisible) {
        this.rotationVisible = rotationVisible;
        return this;
    }

    /**
     * From here down every setter returns void. setAudioTour, setSelectedExhibition and the eleven
     * help setters cannot join a chain and need their own statements before createBotoneraConfig.
     */
    public void setAudioTour(boolean audioTour) {
        isAudioTour = audioTour;
    }

    /**
     * If left unset, the built config's getSelectedExhibition returns null and a null is written
     * to the Parcel.
     */
    public void setSelectedExhibition(SCExhibition selectedExhibition) {
        this.selectedExhibition = selectedExhibition;
    }

    /**
     * Each help string is passed through unchecked, and the built ButtonsConfig returns it from
     * the getter of the same name.
     */
    public void setHelpNavigation(String helpNavigation) {
        this.helpNavigation = helpNavigation;
    }

    public void setHelpButtonbar(String helpButtonbar) {
        this.helpButtonbar = helpButtonbar;
    }

    public void setHelpHomeButton(String helpHomeButton) {
        this.helpHomeButton = helpHomeButton;
    }

    public void setHelpRotationButton(String helpRotationButton) {
        this.helpRotationButton = helpRotationButton;
    }

    public void setHelpArtcardButton(String helpArtcardButton) {
        this.helpArtcardButton = helpArtcardButton;
    }

    public void setHelpStorytellingButton(String helpStorytellingButton) {
        this.helpStorytellingButton = helpStorytellingButton;
    }

    public void setHelpVideoButton(String helpVideoButton) {
        this.helpVideoButton = helpVideoButton;
    }

    public void setHelpLayersButton(String helpLayersButton) {
        this.helpLayersButton = helpLayersButton;
    }

    public void setHelpLanguagesButton(String helpLanguagesButton) {
        this.helpLanguagesButton = helpLanguagesButton;
    }

    public void setHelphelpButton(String helphelpButton) {
        this.helphelpButton = helphelpButton;
    }

    public void setHelpZoomButton(String helpZoomButton) {
        this.helpZoomButton = helpZoomButton;
    }

    /**
     * Arguments must follow the constructor's parameter order, with isAudioTour seventh, between
     * infoVisible and videoVisible. A swap of same-typed values compiles silently: for example,
     * exchanging helpLayersButton and helpLanguagesButton would make each getter return the
     * other's link.
     */
    public ButtonsConfig createBotoneraConfig() {
        return new ButtonsConfig(types, selectedExhibition, altExhibitions, detailsVisible, modesVisible, infoVisible,isAudioTour,videoVisible, rotationVisible, languagesVisible, helpVisible, helpNavigation, helpButtonbar, helpHomeButton, helpRotationButton, helpArtcardButton, helpStorytellingButton, helpVideoButton, helpLayersButton, helpLanguagesButton, helphelpButton, helpZoomButton);
    }
}
