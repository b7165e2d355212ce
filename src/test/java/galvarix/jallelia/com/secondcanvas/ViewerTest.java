package galvarix.jallelia.com.secondcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelia.secondcanvasexhibition.AppTest;
import com.jallelia.secondcanvasexhibition.Host;

import org.junit.Test;

import java.io.File;

import galvarix.jallelia.com.secondcanvas.controls.GigapixelBoardView;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;

/** The viewer's image side, from a grid cell of the start screen: nightsky (gigapixel, two layers), vase (3D). */
public class ViewerTest extends AppTest {
  /** Points of nightsky in its 2048x1536 pixels: the moon and the white tower. */
  private static final float[] MOON = {1350, 400}, TOWER = {700, 1200};
  private GigapixelBoardView board;

  /** Opens nightsky; once the viewer has travelled to its first detail, the moon, the visitor pinches back to the whole. */
  private void openNightsky() throws Exception {
    board = openArtwork(0).findViewById(R.id.ctrlBoardView);
    assertTrue(host.settleUntil(() -> board.getScaleFactor() > 7, 10000));
    host.pinch(board, 600, 20);
    host.settle(500);
  }

  @Test
  public void anArtworkOpenedFromItsCellIsDownloadedAndShown() throws Exception {
    openNightsky();
    assertColour(0xF5D142, seen(MOON));
    assertColour(0xF0F0F0, seen(TOWER));
  }

  @Test
  public void aDoubleTapZoomsInWithTheNextLevelsTilesAndTheMiniMapFollows() throws Exception {
    openNightsky();
    float scale = board.getScaleFactor();
    float[] at = onScreen(MOON);
    long t = SystemClock.uptimeMillis();
    Host.touch(board, MotionEvent.ACTION_DOWN, t, t, at[0], at[1]);
    Host.touch(board, MotionEvent.ACTION_UP, t, t + 50, at[0], at[1]);
    Host.touch(board, MotionEvent.ACTION_DOWN, t + 150, t + 150, at[0], at[1]);
    host.settle(100); // the finger rests a moment on the second tap
    Host.touch(board, MotionEvent.ACTION_UP, t + 150, t + 250, at[0], at[1]);
    assertTrue(host.settleUntil(() -> tile("nightsky_normal_3_5_1.jpg").exists(), 15000));
    host.settle(500);
    assertTrue(board.getScaleFactor() > 1.5f * scale);
    assertEquals(board.getWidth() / 2f, onScreen(MOON)[0], 30); // one zoom brings the tapped moon to the middle
    assertColour(0xF5D142, seen(MOON));
    // The rectangle on the mini map is the part of the picture that the screen shows.
    Matrix inverse = new Matrix();
    board.getCurrentMatrix().invert(inverse);
    float[] shown = {0, 0, board.getWidth(), board.getHeight()};
    inverse.mapPoints(shown);
    View map = host.find("ctrlMapaGigapixel");
    float k = map.getWidth() / board.getWidthPicture();
    Rect r = mapRectangle(map);
    assertEquals(shown[0] * k, r.left, 3);
    assertEquals(shown[1] * k, r.top, 3);
    assertEquals(shown[2] * k, r.right, 3);
    assertEquals(shown[3] * k, r.bottom, 3);
  }

  @Test
  public void whenTheNetworkComesBackTheBoardFetchesTheTilesOfWhatItShows() throws Exception {
    openNightsky();
    board.getCurrentMatrix().postScale(2, 2, 640, 400); // zoomed in while the network was down
    app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertTrue(host.settleUntil(() -> tile("nightsky_normal_3_4_3.jpg").exists(), 15000));
  }

  @Test
  public void theRotateButtonTurnsTheArtworkAQuarter() throws Exception {
    openNightsky();
    host.tap(host.find("ibRotate"));
    assertTrue(host.settleUntil(() -> board.getGigapixelRotation() == 90, 10000));
    host.settle(300);
    assertTrue(onScreen(MOON)[1] > onScreen(TOWER)[1]); // the moon, once above the tower, is now below it
    assertColour(0xF5D142, seen(MOON));
    assertColour(0xF0F0F0, seen(TOWER));
  }

  @Test
  public void theLayersButtonSwitchesTheBoardToTheInfraredTiles() throws Exception {
    openNightsky();
    host.tap(host.find("ibModes"));
    host.settle(300);
    host.tap(host.item(host.find("llMain"), 1));
    assertTrue(host.settleUntil(() -> colour(0xFF3B3B, seen(MOON)), 15000));
    assertColour(0x3BFF6B, seen(TOWER));
  }

  @Test
  public void theHelpButtonShowsTheHelpOverTheViewerAndCloseHidesIt() throws Exception {
    openNightsky();
    View help = host.find("flHelpFicha");
    assertFalse(help.isShown());
    host.tap(host.find("ibHelp"));
    host.settle(300);
    assertTrue(help.isShown());
    assertEquals("Drag to move, pinch or double-tap to zoom",
        ((TextView) help.findViewById(R.id.txtHelpZoom)).getText().toString());
    host.tap(help.findViewById(R.id.btnCloseFicha));
    host.settle(300);
    assertFalse(help.isShown());
  }

  @Test
  public void theVasesFramesAreDownloadedAndADragTurnsIt() throws Exception {
    openArtwork(2);
    for (int i = 0; i < 6; i++) {
      assertTrue(new File(CacheHelper.getGeneralCacheFileName(app(), "vase_" + i + ".jpg")).exists());
    }
    ImageView vase = (ImageView) host.find("imgToZoom");
    View wheel = ((View) vase.getParent()).findViewById(R.id.panelVelo);
    assertTrue(host.settleUntil(() -> !wheel.isShown(), 15000)); // the first detail's travel is over
    host.pinch(vase, 600, 20); // back from the stripe to the whole vase, which a drag turns
    host.settle(500);
    assertTrue(host.settleUntil(() -> !wheel.isShown(), 5000));
    float[] stripe = {320, 150}; // the stripe faces the visitor in frame 0
    vase.getImageMatrix().mapPoints(stripe);
    assertColour(0xF2E8CF, host.frame().getPixel((int) stripe[0], (int) stripe[1]));
    long t = SystemClock.uptimeMillis();
    Host.touch(vase, MotionEvent.ACTION_DOWN, t, t, 640, 400);
    Host.touch(vase, MotionEvent.ACTION_MOVE, t, t + 50, 630, 400);
    Host.touch(vase, MotionEvent.ACTION_UP, t, t + 300, 630, 400);
    host.settle(1000);
    assertColour(0xC1440E, host.frame().getPixel((int) stripe[0], (int) stripe[1]));
  }

  private File tile(String name) {
    return new File(ExhibitionProject.getArtworkCacheDir(), name);
  }

  /** Where a point of the picture is on the screen. */
  private float[] onScreen(float[] p) {
    float k = board.getWidthPicture() / 2048;
    float[] q = {p[0] * k, p[1] * k};
    board.getCurrentMatrix().mapPoints(q);
    return q;
  }

  private int seen(float[] p) {
    float[] q = onScreen(p);
    return host.frame().getPixel((int) q[0], (int) q[1]);
  }

  /** The white rectangle drawn on the mini map, in the map's pixels. */
  private Rect mapRectangle(View map) {
    int[] at = new int[2];
    map.getLocationInWindow(at);
    Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
    for (int x = 0; x < map.getWidth(); x++) {
      for (int y = 0; y < map.getHeight(); y++) {
        if (host.frame().getPixel(at[0] + x, at[1] + y) == Color.WHITE) {
          r.union(x, y);
        }
      }
    }
    return r;
  }
}
