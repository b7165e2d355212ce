/*
 * Robolectric checks of Helper's static utilities. They cover which tile indexes of a
 * GigapixelData level cover a screen rectangle, and whether tile cache keys agree between the
 * (level, x, y, mode hash) form and the Tile form without colliding. They also read scale, origin
 * and visible bounds back from a rotated Matrix, check that unzipFile overwrites files and creates
 * folders, and find which 3D frame URLs still need downloading given the general cache. Each test
 * builds its own inputs; only the last writes into the app's cache directory, through CacheHelper.
 */
package galvarix.jallelia.com.secondcanvas.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.SCGigapixelSize;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCPhoto3D;
import galvarix.jallelia.com.secondcanvas.pojo.params.IndexDownloadParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void tileIndexesCoverTheRectangleInclusivelyAndStayInsideTheLevel() {
    // 1000x600 with 256 px tiles: last level 2 has 4x3 tiles, level 1 has 2x2. At scale 4 a
    // level 2 tile is 256 px on screen and a level 1 tile 512 px.
    GigapixelData gpd = new GigapixelData(new SCGigapixelSize(1000, 600), 256, null, 0);
    RectF screen = new RectF(0, 0, 600, 400);
    // Origin (-300,-100) puts screen x 0..600 at 300..900 into the picture and y 0..400 at
    // 100..500; with 256 px tiles that gives x 300/256=1 to 900/256=3 and y 0 to 500/256=1, so
    // {minX, minY, maxX, maxY} = {1,0,3,1}.
    assertArrayEquals(new int[]{1, 0, 3, 1}, indexes(gpd, screen, 2, new PointF(-300, -100)));
    // Same rectangle with 512 px tiles: x 300/512=0 to 900/512=1, y 100/512=0 to 500/512=0.
    assertArrayEquals(new int[]{0, 0, 1, 0}, indexes(gpd, screen, 1, new PointF(-300, -100)));
    // A rectangle ending exactly on a tile edge does not take the next tile.
    assertArrayEquals(new int[]{1, 0, 1, 0}, indexes(gpd, new RectF(0, 0, 256, 256), 2, new PointF(-256, 0)));
    // Nothing of the picture in the rectangle: all -1, never null.
    assertArrayEquals(new int[]{-1, -1, -1, -1}, indexes(gpd, screen, 2, new PointF(-2000, 0)));
    // A positive origin of 700 puts the picture's left edge past the 600 px wide rectangle.
    assertArrayEquals(new int[]{-1, -1, -1, -1}, indexes(gpd, screen, 2, new PointF(700, 0)));
  }

  private int[] indexes(GigapixelData gpd, RectF rect, int level, PointF origin) {
    // Scale is fixed at 4 for every case; the origin is the picture's top-left corner in the
    // rectangle's coordinates.
    return Helper.getIndexToDownload(new IndexDownloadParameter(gpd, rect, level, 4f, origin));
  }

  @Test
  public void tileKeysAgreeInBothFormsAndNeverCollideAcrossLevelsAndModes() {
    // Layers whose urls differ in one character, and a mode whose hash is just 1 away.
    Mode normal = new Mode(new FileToDownload("https://tiles.example/a/layer1/", ""), 7);
    // Differs from normal only in one character of the URL.
    Mode infrared = new Mode(new FileToDownload("https://tiles.example/a/layer2/", ""), 7);
    // Same URL as normal, differing only in the level number 6.
    Mode shallow = new Mode(new FileToDownload("https://tiles.example/a/layer1/", ""), 6);
    Set<Integer> keys = new HashSet<>();
    int tiles = 0;
    for (Mode mode : Arrays.asList(normal, infrared, shallow)) {
      for (int level = 0; level <= 7; level++) {
        // A square 2^level grid on every level, not tied to a real picture, so level 7 tries x and
        // y in 0..127.
        for (int x = 0; x < (1 << level); x++) {
          for (int y = 0; y < (1 << level); y++) {
            int key = Helper.getKeyGraphics(level, x, y, mode.hashCode());
            // The Tile overload must give the same key as passing the mode's hashCode directly.
            assertEquals(key, Helper.getKeyGraphics(new Tile(level, x, y, mode)));
            keys.add(key);
            tiles++;
          }
        }
      }
    }
    // All keys distinct: 3 modes times (1+4+...+4^7) = 3*21845 = 65535 tiles, so 65535 keys.
    assertEquals(tiles, keys.size());
  }

  @Test
  public void geometryOfARotatedMatrixIsReadInThePictureAndUnrotatedFrames() {
    View board = new View(ctx);
    // Laid out 1000x600, so the rotation centre (500,300) is the view's middle.
    board.layout(0, 0, 1000, 600);
    // Built as the travelling animation builds it: translate, scale about the origin, then
    // rotate 90 degrees about the view centre.
    Matrix m = new Matrix();
    m.postTranslate(-100, -50);
    // Scaling about (-100,-50), where the translate put the picture's (0,0), leaves that point
    // fixed.
    m.postScale(2, 2, -100, -50);
    m.postRotate(90, 500, 300);

    // The 90 degree rotation does not change the scale read back, 2.
    assertEquals(2f, Helper.getScaleFactor(m), 1e-4f);
    PointF origin = Helper.getOriginPoint(m, board);
    // The origin is read before the rotation: (-100,-50), not where the rotation moved it.
    assertEquals(-100f, origin.x, 1e-3f);
    assertEquals(-50f, origin.y, 1e-3f);
    // The view turned back by 90 degrees spans x 200..800 and y -200..800 before the rotation,
    // which is (150,-75)..(450,425) in the picture at scale 2.
    assertArrayEquals(new float[]{150, -75}, Helper.getMinCoordsReales(m, board), 1e-3f);
    assertArrayEquals(new float[]{450, 425}, Helper.getMaxCoordsReales(m, board), 1e-3f);
  }

  @Test
  public void unzipExtractsFoldersAndReplacesFiles() throws IOException {
    File dir = Files.createTempDirectory("unzip").toFile();
    File zip = new File(dir, "details.zip");
    // The second entry names a folder with no directory entry of its own, so unzipping must create
    // audio/ itself.
    writeZip(zip, "hotspot.jpg", "new", "audio/track.mp3", "mp3");
    // A file already in the target directory, so the test shows that the zip's copy replaces it.
    Files.write(new File(dir, "hotspot.jpg").toPath(), "old".getBytes());

    Helper.unzipFile(zip, dir);
    assertEquals("new", new String(Files.readAllBytes(new File(dir, "hotspot.jpg").toPath())));
    assertEquals("mp3", new String(Files.readAllBytes(new File(dir, "audio/track.mp3").toPath())));
  }

  /**
   * Arguments alternate name, content; an odd count throws on the missing last content.
   */
  private static void writeZip(File zip, String... namesAndContents) throws IOException {
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    for (int i = 0; i < namesAndContents.length; i += 2) {
      out.putNextEntry(new ZipEntry(namesAndContents[i]));
      out.write(namesAndContents[i + 1].getBytes());
      out.closeEntry();
    }
    out.close();
  }

  @Test
  public void framesToDownloadAreTheUrlsWhoseFileIsNotYetInTheGeneralCache() throws IOException {
    // The file name is the URL's last path segment.
    assertEquals("obra_3.jpg", Helper.getFileNameFromURL(ctx, true, "https://media.example/3d/obra_3.jpg", true));
    SCPhoto3D photo3D = new Gson().fromJson(
        "{\"url\":\"https://media.example/3d/\",\"pattern\":\"obra_\",\"frames\":3}", SCPhoto3D.class);
    // Frame 1 already exists in the general cache, so of frames 0..2 only 0 and 2 remain.
    Files.write(new File(CacheHelper.getGeneralCacheFileName(ctx, "obra_1.jpg")).toPath(), new byte[]{1});

    ArrayList<String> urls = Helper.getUrlsToDownload(ctx, photo3D);
    // URLs are url + pattern + index + ".jpg", in frame order.
    assertEquals(Arrays.asList("https://media.example/3d/obra_0.jpg", "https://media.example/3d/obra_2.jpg"), urls);
  }
}
