/*
 * Bundles the settings for a run: a JSON source string, a project name, the current exhibition, a
 * set of alternative exhibitions, a share-button flag, a JSON cache flag and a preloaded level.
 * The parcel constructor reads them in the order writeToParcel writes them. After construction
 * only the exhibition can change, through setExhibition.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;

/**
 *  Util class to wrap configuration into parcelable class
 **/

public class SCConfiguration implements Parcelable {
    private String urlJSON;
    private String project;
    private SCExhibition exhibition;
    private SCExhibitions altExhibitions;
    private boolean shareButtonShown;
    private boolean useCacheJSON;
    /**
     * Holds whatever value the caller passes; it is not range-checked here.
     */
    private int preloadedLevel;

    /**
     * The parcel order is two strings, two parcelables, two bytes for the booleans, then the int,
     * and writeToParcel must match it.
     */
    protected SCConfiguration(Parcel in) {
        shareButtonShown = true;
        useCacheJSON = true;
        preloadedLevel = 2;

        urlJSON = in.readString();
        project = in.readString();
        // writeParcelable accepts null and readParcelable then returns null, so either exhibition
        // field may be absent.
        exhibition = in.readParcelable(SCExhibition.class.getClassLoader());
        altExhibitions = in.readParcelable(SCExhibitions.class.getClassLoader());
        shareButtonShown = in.readByte() != 0;
        useCacheJSON = in.readByte() != 0;
        preloadedLevel = in.readInt();
    }

    /**
     * There is no urlJSON argument, so urlJSON stays null unless the object comes from a parcel.
     * The arguments run shareButtonShown, preloadedLevel, useCacheJSON, which differs from the
     * parcel order.
     */
    public SCConfiguration(String project, SCExhibition exhibition, SCExhibitions altExhibitions, boolean shareButtonShown,
                           int preloadedLevel, boolean useCacheJSON) {
        this.shareButtonShown = true;
        this.useCacheJSON = true;
        this.preloadedLevel = 2;

        this.project = project;
        this.exhibition = exhibition;
        this.altExhibitions = altExhibitions;
        this.shareButtonShown = shareButtonShown;
        this.preloadedLevel = preloadedLevel;
        this.useCacheJSON = useCacheJSON;

    }

    public boolean isUseCacheJSON() {
        return useCacheJSON;
    }

    public static final Creator<SCConfiguration> CREATOR = new Creator<SCConfiguration>() {
        @Override
        public SCConfiguration createFromParcel(Parcel in) {
            return new SCConfiguration(in);
        }

        @Override
        public SCConfiguration[] newArray(int size) {
            return new SCConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlJSON);
        dest.writeString(project);
        dest.writeParcelable(exhibition, flags);
        dest.writeParcelable(altExhibitions, flags);
        // Each boolean is written as one byte, 1 for true and 0 for false; reading treats any
        // non-zero byte as true.
        dest.writeByte((byte) (shareButtonShown ? 1 : 0));
        dest.writeByte((byte) (useCacheJSON ? 1 : 0));
        dest.writeInt(preloadedLevel);
    }

    public String getProject() {
        return project;
    }

    public SCExhibition getExhibition() {
        return exhibition;
    }

    public SCExhibitions getAltExhibitions() {
        return altExhibitions;
    }

    public boolean isShareButtonShown() {
        return shareButtonShown;
    }

    public int getPreloadedLevel() {
        return preloadedLevel;
    }

    public String getUrlJSON() {
        return urlJSON;
    }

    public void setExhibition(SCExhibition exhibition) {
        this.exhibition = exhibition;
    }
}
