/*
 * Exercises the offline download of the harbour artwork from the admin's artwork settings.
 * configureHarbour activates the artwork, and downloadOffline taps the offline button and answers
 * the confirmation. Each test then checks the dialogs shown and the files left in the cache's
 * "harbour" folder. Failures come from pointing the artwork's zip URLs at a local HTTP server that
 * cuts its body short, at a file holding HTML, or at nothing.
 */
package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;

public class OfflineTest extends AppTest {
  /**
   * The folder where the harbour artwork's downloaded files are expected.
   */
  private final File dir = new File(CacheHelper.getGeneralCacheDir(app()), "harbour");

  /** The admin opens the harbour artwork's settings from the first grid cell and activates it there. */
  private void configureHarbour() throws Exception {
    // Gives the data directory 1,048,576 blocks, with 524,288 of them free and available, so space
    // queries under Robolectric answer with these figures.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    configureArtwork(0, 1);
    host.tap(host.find("swActivate"));
    host.settle(300);
  }

  private void downloadOffline() throws Exception {
    host.tap(host.find("btnOffline"));
    assertTrue(host.settleUntil(() -> dialogSays(R.string.dialog_offline_text), 15000));
    // The negative button is the one that goes ahead: every caller then waits for download
    // results.
    host.button(AlertDialog.BUTTON_NEGATIVE);
  }

  @Test
  public void anArtworkIsDownloadedForOfflineUse() throws Exception {
    configureHarbour();
    downloadOffline();
    assertTrue(host.settleUntil(() -> dialogSays(R.string.file_downloaded_ok), 15000));
    assertTrue(new File(dir, "harbour_normal_2_3_2.jpg").exists());
    assertTrue(new File(dir, "harbour_boat_thumb.png").exists());
    // Neither zip may stay in the folder once the download has ended.
    assertFalse(new File(dir, "harbour_tiles.zip").exists() || new File(dir, "harbour_details.zip").exists());
    // The artwork request's JSON lands one level up, in the general cache folder.
    assertTrue(new File(dir.getParentFile(), "jsonArtWorkRequestesdemoharbour.json").exists());
  }

  /** Whether a dialog has shown a message that starts so. */
  private static boolean shown(String start) {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      TextView text = d.findViewById(android.R.id.message);
      if (text != null && text.getText().toString().startsWith(start)) return true;
    }
    return false;
  }

  @Test
  public void aCorruptZipAndAShortDownloadAreReported() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // Announces 4096 bytes but sends only 1000 before closing, which makes a short download.
      ex.sendResponseHeaders(200, 4096);
      ex.getResponseBody().write(new byte[1000]);
      ex.close();
    });
    server.start();
    try {
      configureHarbour();
      File corrupt = new File(app().getCacheDir(), "bad_details.zip");
      // An HTML page saved under a .zip name, so unpacking it fails.
      Files.write(corrupt.toPath(), "<html>Not found</html>".getBytes());
      SCArtWork harbour = ExhibApp.exhibitionProject.getArtworksForSelectedExhibition().Artworks.get(1);
      harbour.ZipDetails = corrupt.toURI().toString();
      harbour.ZipGigapixel = "http://127.0.0.1:" + server.getAddress().getPort() + "/harbour_tiles.zip";
      downloadOffline();
      String shortBody = String.format(app().getString(R.string.download_file_error), harbour.ZipGigapixel, app().getString(R.string.unknown));
      // The placeholder is removed rather than filled, since the failing file's name is not passed
      // here.
      String badZip = app().getString(R.string.file_unzip_error).replace("%s", "");
      assertTrue(host.settleUntil(() -> shown(shortBody) && shown(badZip), 15000));
      assertFalse(shown(app().getString(R.string.file_downloaded_ok)));
      // Neither failed zip may be left in the folder.
      assertFalse(new File(dir, "bad_details.zip").exists() || new File(dir, "harbour_tiles.zip").exists());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void aMissingZipAndACorruptZipBesideAGoodOneAreNoSuccess() throws Exception {
    configureHarbour();
    SCArtWork harbour = ExhibApp.exhibitionProject.getArtworksForSelectedExhibition().Artworks.get(1);
    // No details zip at all for the first attempt.
    harbour.ZipDetails = null;
    downloadOffline();
    assertTrue(host.settleUntil(() -> dialogSays(R.string.download_resources_error_key), 5000));
    host.button(AlertDialog.BUTTON_POSITIVE);
    host.settle(500);
    // After the error is confirmed, the screen must be usable again: the view shown and the
    // progress bar gone.
    assertTrue(host.find("view").getVisibility() == View.VISIBLE && host.find("progress").getVisibility() == View.GONE);
    File corrupt = new File(app().getCacheDir(), "bad_details.zip");
    Files.write(corrupt.toPath(), "<html>Not found</html>".getBytes());
    harbour.ZipDetails = corrupt.toURI().toString();
    downloadOffline();
    String badZip = app().getString(R.string.file_unzip_error).replace("%s", "");
    // A corrupt details zip beside a good download still brings the normal image, but the unzip
    // error must show.
    assertTrue(host.settleUntil(() -> shown(badZip) && new File(dir, "harbour_normal_2_3_2.jpg").exists(), 15000));
    // An extra second gives a late success dialog time to appear before its absence is checked.
    host.settle(1000);
    assertFalse(shown(app().getString(R.string.file_downloaded_ok)));
    assertFalse(new File(dir, "bad_details.zip").exists());
  }
}
