/*
 * Describes a tiled image pyramid: its full pixel size, its tile edge length, an optional Mode
 * that may fix the last level, and an optional background colour, all parcelable. sizeForLevel
 * divides the full size by 2^(derived last level − level), and imagesForLevel turns that size into
 * a tile grid. levelScale maps a display scale to the nearest level, and getMaxScale gives the
 * largest scale for a device scale factor. clone is shallow, so copies share the size and mode
 * objects.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import galvarix.jallelia.com.secondcanvas.util.Helper;

public class GigapixelData implements Parcelable, Cloneable {
    private SCGigapixelSize gigapixelSize;
    private float tileSize;

    private Mode mode;

    /**
     * Nullable, so a missing colour stays distinct from every colour value.
     */
    private Integer background;

    public GigapixelData(SCGigapixelSize gigapixelSize, float tileSize, Mode mode, Integer background) {
        this.gigapixelSize = gigapixelSize;
        this.tileSize = tileSize;
        this.mode = mode;
        this.background = background;
    }

    /**
     * The background is parcelled as a value, so a null background and any colour, opaque white
     * (-1) too, come back as they were.
     */
    protected GigapixelData(Parcel in) {
        gigapixelSize = in.readParcelable(SCGigapixelSize.class.getClassLoader());
        tileSize = in.readFloat();
        mode = in.readParcelable(Mode.class.getClassLoader());
        background = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<GigapixelData> CREATOR = new Creator<GigapixelData>() {
        @Override
        public GigapixelData createFromParcel(Parcel in) {
            return new GigapixelData(in);
        }

        @Override
        public GigapixelData[] newArray(int size) {
            return new GigapixelData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeParcelable(gigapixelSize, flags);
        dest.writeFloat(tileSize);
        dest.writeParcelable(mode, flags);
        dest.writeValue(background);
    }

    public SCGigapixelSize getGigapixelSize() {
        return gigapixelSize;
    }

    public float getTileSize() {
        return tileSize;
    }

    /**
     * Uses the mode field, so the mode that setMode last stored decides the result.
     */
    public float getMaxScale(int scaleDevice) {
        return getMaxScale(mode, scaleDevice);
    }

    /**
     * Falls back to the level derived from image size and tile size when there is no mode, or when
     * the mode has no last level.
     */
    private int getLastLevel(Mode mode) {
        if (mode != null && mode.getLastLevel() != null) {
            return mode.getLastLevel();
        } else {
            return lastLevel();
        }
    }


    /**
     * 2^(floor(log2 scaleDevice) + lastLevel). Example: scaleDevice 2 gives floor 1; with
     * lastLevel 3 the result is 16. Unboxing throws if mode or its last level is null.
     */
    public static float getMaxScale(Mode mode, int scaleDevice) {
        // A scaleDevice of 0 makes this log negative infinity, so the method returns 0.
        double x = Math.floor(Math.log(scaleDevice) / Math.log(2.0));
        double lastLevel = mode.getLastLevel();
        double maxLevelGigapixel = x + lastLevel;
        return (float) Math.pow(2.0, maxLevelGigapixel);
    }

    public int lastLevel() {
        // The ceiling of Helper.log(longer side / tileSize, 2). The static overload below computes
        // the same value from the values passed in.
        return (int) Math.ceil(Helper.log(Math.max(gigapixelSize.width, gigapixelSize.height) / tileSize, 2));
    }

    public static int lastLevel(SCGigapixelSize gigapixelSize, float tileSize) {
        return (int) Math.ceil(Helper.log(Math.max(gigapixelSize.width, gigapixelSize.height) / tileSize, 2));
    }

    public SCGigapixelSize sizeForLevel(int level) {
        // Always uses the derived last level, never the mode's, so level == lastLevel gives the
        // full size. For example, 10000 by 6000 with lastLevel 6 and level 4 divides by 4 and
        // gives 2500 by 1500.
        int lastLevel = lastLevel();
        SCGigapixelSize gigapixelSize = new SCGigapixelSize(
                (float) (this.gigapixelSize.width / Math.pow(2, lastLevel - level)),
                (float) (this.gigapixelSize.height / Math.pow(2, lastLevel - level))
        );
        return gigapixelSize;
    }

    public Dimension imagesForLevel(int level) {
        // Both counts round up, so a partial edge tile still counts. Continuing with tileSize 256:
        // 2500 / 256 ≈ 9.77 and 1500 / 256 ≈ 5.86 give a 10 by 6 grid.
        SCGigapixelSize s = sizeForLevel(level);
        return new Dimension(
                (int) Math.ceil((s.width / tileSize)),
                (int) Math.ceil((s.height / tileSize)));
    }


    public double sizeScale(float scale, int level) {
        // Example: scale 4, tileSize 256 and level 3 give 1024 / 8 = 128.
        double levelDivisor = Math.pow(2, level);
        return (((scale * tileSize) / levelDivisor));
    }

    /**
     * Function to get best level which  could contain scale
     *
     * @param scale target scale
     * @param mode  current mode
     * @return int level of scale possible
     */
    public int levelScale(float scale, Mode mode) {
        double scaleD = scale;
        double logScale = Helper.log(scaleD, 2.0);
        int lastLevel = getLastLevel(mode);

        // A is capped at the last level, and B is the level just below it.
        int levelScaleFlooredA = Math.min((int) (Math.floor(logScale) + 1), lastLevel);
        int levelScaleFlooredB = levelScaleFlooredA - 1;

        double scaleLevelA = Math.pow(2.0, levelScaleFlooredA);
        double scaleLevelB = Math.pow(2.0, levelScaleFlooredB);

        int minLevelFloored;
        // The right side equals (2^B + 2^A) / 2, the midpoint between the two level scales, so the
        // nearer level wins. With A 3 and B 2 the midpoint is 6: a scale of 5 gives level 2, a
        // scale of 7 gives level 3, and exactly 6 goes to A.
        if (scaleD < scaleLevelB - (scaleLevelB - scaleLevelA) / 2) {
            minLevelFloored = levelScaleFlooredB;
        } else {
            minLevelFloored = levelScaleFlooredA;
        }
        return Math.min(minLevelFloored, getLastLevel(mode));
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Changes the mode that getMaxScale(int) reads. Clones made earlier keep their own mode
     * reference.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Integer getBackground() {
        return background;
    }

    @Override
    public GigapixelData clone() {
        try {
            return (GigapixelData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
