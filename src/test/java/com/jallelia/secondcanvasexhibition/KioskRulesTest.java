/*
 * Checks how a project's cached exhibitions JSON is read and served, and how saved admin settings
 * are read back. saved writes optional JSON to the general cache dir and reads it back with
 * getLastSavedJSON; served asks HelperJSON.getExhibition for the project and records what its
 * listener got during the call, along with the download it returned.
 */
package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.HelperJSON;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONExhibitionRunnable;

public class KioskRulesTest extends AppTest {
  private static String file(String project) {
    // For project "demo" the cache file is JSON_FILE_NAME_BASE followed by "demo.json".
    return DownloaderJSONExhibitionRunnable.JSON_FILE_NAME_BASE + project + ".json";
  }

  private static SCExhibitions saved(String project, String json) {
    if (json != null) {
      Helper.saveFileNametoGeneralCacheDir(app(), json.getBytes(), file(project));
    }
    // With null JSON nothing is written, so the call only reads, which lets the first test poll
    // for the app's own download.
    return DownloaderJSONExhibitionRunnable.getLastSavedJSON(app(), file(project));
  }

  /** What HelperJSON.getExhibition gives its listener at once, and whether it queued a download. */
  private static Object[] served(String project) {
    SCExhibitions[] given = {null};
    Object download = HelperJSON.getExhibition(app(), project, new DownloaderJSONExhibitionRunnable.OnJSONDownloadedListener() {
      public void onExhibitionError(String errorId, String errorDesc) {}
      public void onExhibitionDownloaded(SCExhibitions exhibitions) { given[0] = exhibitions; }
      public void onExhibitionCanceled() {}
    });
    // given[0] is read as soon as the call returns, so only a synchronous delivery from the cache
    // counts.
    return new Object[]{given[0], download};
  }

  @Test
  public void theExhibitionsJsonIsAnArrayOrAnObjectOrTheErrorAndOnlyAGoodOneIsServedFromTheCache() throws Exception {
    configure("demo", 0);
    launch(false);
    assertTrue(host.settleUntil(() -> saved("demo", null) != null, 15000));
    assertEquals("es", saved("demo", null).getExhibition(1).iso);
    Object[] second = served("demo");
    // The cached demo list is served at once, with no download returned.
    assertEquals(2, ((SCExhibitions) second[0]).getExhibitions().size());
    assertNull(second[1]);

    assertEquals("fr", saved("obj", "{\"exhibitions\":[{\"iso\":\"fr\"}]}").getExhibition(0).iso);
    // An error object parses with its msg but no exhibitions, and served neither delivers it nor
    // skips the download.
    SCExhibitions error = saved("gone", "{\"error\":\"2\",\"msg\":\"Unknown project: gone\"}");
    assertEquals("Unknown project: gone", error.msg);
    assertNull(error.getExhibitions());
    Object[] again = served("gone");
    assertNull(again[0]);
    assertNotNull(again[1]);
    // Truncated JSON reads as null, and a download is still returned for it.
    assertNull(saved("cut", "[{\"iso\":"));
    assertNotNull(served("cut")[1]);
  }

  @Test
  public void aLegacyBooleanAdminIsReadAndSavedAsTheMode() {
    SharedPreferences sp = app().getSharedPreferences(ExhibitionAdmin.SHARED_PREFERENCES_CONFIG_KEY, Context.MODE_PRIVATE);
    // Here admin is stored as a boolean; the constructor maps true to the admin mode.
    sp.edit().putString("hash", "demo").putInt("timeOut", 20).putBoolean("admin", true).commit();
    ExhibitionAdmin config = new ExhibitionAdmin(app(), app());
    assertEquals(ExhibitionAdmin.ADMIN_MODE_ADMIN, config.admin);
    assertEquals(20, config.timeOut);
    config.guardaEnShared();
    // Saving rewrites admin as an int under the same key.
    assertEquals(ExhibitionAdmin.ADMIN_MODE_ADMIN, sp.getInt("admin", -1));
    sp.edit().putBoolean("admin", false).commit();
    assertEquals(ExhibitionAdmin.ADMIN_MODE_USUARIO, new ExhibitionAdmin(app(), app()).admin);
  }
}
