package galvarix.jallelia.com.secondcanvas.pojo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GigapixelDataTest {
  @Test
  public void thePyramidHalvesPerLevelWithPartialEdgeTilesAndATypeCapsTheLevels() {
    // 1600x1200 in 256 px tiles: 6.25 tiles wide, so the last level is 3 (2^3 * 200 = 1600).
    GigapixelData gpd = new GigapixelData(new SCGigapixelSize(1600, 1200), 256, null, 0);
    assertEquals(3, gpd.lastLevel());
    assertEquals(200, gpd.sizeForLevel(0).width, 0);
    assertEquals(600, gpd.sizeForLevel(2).height, 0);
    int[][] tiles = {{1, 1}, {2, 2}, {4, 3}, {7, 5}};
    for (int level = 0; level <= 3; level++) {
      assertEquals(tiles[level][0], gpd.imagesForLevel(level).getX());
      assertEquals(tiles[level][1], gpd.imagesForLevel(level).getY());
    }
    // A level is taken once the scale passes the middle of its own and the one below.
    Mode normal = new Mode(null, 3), infrared = new Mode(null, 2);
    assertEquals(2, gpd.levelScale(5, normal));
    assertEquals(3, gpd.levelScale(7, normal));
    assertEquals(2, gpd.levelScale(8, infrared));
    assertEquals(3, gpd.levelScale(100, new Mode(null, null)));
    assertEquals(4, GigapixelData.getMaxScale(infrared, 1), 0);
  }
}
