package galvarix.jallelia.com.secondcanvas.pojo;

/**
 * Tile counts of a gigapixel level: x columns and y rows.
 */
public class Dimension {
    private final int x;
    private final int y;

    public Dimension(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
