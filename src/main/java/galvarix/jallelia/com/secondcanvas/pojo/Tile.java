package galvarix.jallelia.com.secondcanvas.pojo;

import android.graphics.Bitmap;

/**
 * One gigapixel tile: level ("deep"), column, row and the mode it belongs to. The bitmap is null
 * until the tile is loaded; it is written on download threads and read while drawing.
 */
public class Tile {
    private final int deep;
    private final int x;
    private final int y;
    private final Mode mode;
    private volatile Bitmap foreground;

    public Tile(int deep, int x, int y, Mode mode) {
        this.deep = deep;
        this.x = x;
        this.y = y;
        this.mode = mode;
    }

    public int getDeep() {
        return deep;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Mode getMode() {
        return mode;
    }

    public Bitmap getForeground() {
        return foreground;
    }

    public void setForeground(Bitmap foreground) {
        this.foreground = foreground;
    }
}
