/*
 * Stores a rectangle as an origin, a width and height, a final width and height, and a rotation,
 * all as floats, and parcels them in field order. There are no setters, so the values are fixed
 * once the object is built.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Hotspot implements Parcelable {
    private float origin0X;
    private float origin0Y;
    private float width0;
    private float height0;

    /**
     * Set only by the seven-argument constructor and the Parcel constructor.
     */
    private float widthFinal;
    private float heightFinal;

    private float rotation;

    public float getOrigin0X() {
        return origin0X;
    }

    public float getOrigin0Y() {
        return origin0Y;
    }

    public float getWidth0() {
        return width0;
    }

    public float getHeight0() {
        return height0;
    }

    public float getWidthFinal() {
        return widthFinal;
    }

    public float getHeightFinal() {
        return heightFinal;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Takes no final size, so widthFinal and heightFinal keep Java's default of 0 here.
     */
    public Hotspot(float origin0X, float origin0Y, float width0, float height0, float rotation) {
        this.origin0X = origin0X;
        this.origin0Y = origin0Y;
        this.width0 = width0;
        this.height0 = height0;
        this.widthFinal = widthFinal;
        this.heightFinal = heightFinal;
        this.rotation = rotation;
    }

    public Hotspot(float origin0X, float origin0Y, float width0, float height0, float widthFinal, float heightFinal, float rotation) {
        this.origin0X = origin0X;
        this.origin0Y = origin0Y;
        this.width0 = width0;
        this.height0 = height0;
        this.widthFinal = widthFinal;
        this.heightFinal = heightFinal;
        this.rotation = rotation;
    }


    /**
     * Reads the seven floats in the order writeToParcel writes them. A new field must go at the
     * same position in both methods.
     */
    protected Hotspot(Parcel in) {
        origin0X = in.readFloat();
        origin0Y = in.readFloat();
        width0 = in.readFloat();
        height0 = in.readFloat();
        widthFinal = in.readFloat();
        heightFinal = in.readFloat();
        rotation = in.readFloat();
    }

    public static final Creator<Hotspot> CREATOR = new Creator<Hotspot>() {
        @Override
        public Hotspot createFromParcel(Parcel in) {
            return new Hotspot(in);
        }

        @Override
        public Hotspot[] newArray(int size) {
            return new Hotspot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(origin0X);
        dest.writeFloat(origin0Y);
        dest.writeFloat(width0);
        dest.writeFloat(height0);
        dest.writeFloat(widthFinal);
        dest.writeFloat(heightFinal);
        dest.writeFloat(rotation);
    }
}
