package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.jallelia.secondcanvasexhibition.activities.ConfigureArtworkActivity;
import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.util.download.SingletonRequestQueue;

/**
 * The base of the tests that run the app from its start, on a landscape tablet, with the stand-in server
 * (stubs/with-server.sh) answering for the web service and the media host. Its sample project is "demo".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
  protected final Host host = new Host();

  protected static ExhibApp app() {
    return (ExhibApp) RuntimeEnvironment.getApplication();
  }

  /** Leaves the kiosk configured as the admin dialog's OK does: project hash and admin mode. */
  protected static void configure(String hash, int admin) {
    ExhibitionAdmin config = new ExhibitionAdmin(app(), app());
    config.hash = hash;
    config.admin = admin;
    config.guardaEnShared();
  }

  /** Opens the launcher intent (or, with admin, the admin URI's VIEW intent) and lets the start screen load. */
  protected Activity launch(boolean admin) throws Exception {
    Intent intent = admin ? new Intent(Intent.ACTION_VIEW, Uri.parse(app().getString(R.string.uri_modo_admin)))
        : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    host.open(intent.setPackage(app().getPackageName()), -1);
    host.settle(1500);
    return host.top();
  }

  /** A visitor opens artwork n of "demo" from the first grid cell; returns once the viewer shows it, its help closed. */
  protected Activity openArtwork(int n) throws Exception {
    configure("demo", 0);
    ExhibApp.scRejilla.setIArtworkInPosition(n, 0);
    launch(false);
    assertTrue(host.settleUntil(() -> ((RecyclerView) host.find("rvExhibs")).getAdapter() != null, 15000));
    host.tap(host.find("btnStart"));
    host.tap(host.item(host.find("rvRejilla"), 0));
    assertTrue(host.settleUntil(() -> host.top() instanceof RecordActivity && host.find("flHelpFicha").isShown(), 30000));
    host.tap(host.find("flHelpFicha").findViewById(R.id.btnCloseFicha));
    host.settle(500);
    return host.top();
  }

  /** The admin, from the grid, opens the settings of the artwork at index n of the list for that cell. */
  protected void configureArtwork(int cell, int n) throws Exception {
    configure("demo", 1);
    launch(false);
    host.tap(host.find("btn_cancelar"));
    host.settle(300);
    host.tap(host.item(host.find("rvRejilla"), cell));
    host.settle(300);
    RecyclerView artworks = (RecyclerView) host.find("rvArtworks");
    assertTrue(host.settleUntil(() -> artworks.getChildCount() == 3, 15000));
    host.tap(host.item(artworks, n));
    assertTrue(host.settleUntil(() -> host.top() instanceof ConfigureArtworkActivity && host.find("swActivate").isShown(), 15000));
  }

  protected static boolean colour(int expected, int actual) {
    return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
        + Math.abs(Color.blue(expected) - Color.blue(actual)) < 48;
  }

  protected static void assertColour(int expected, int actual) {
    assertTrue(String.format("colour %06X, expected %06X", actual & 0xFFFFFF, expected), colour(expected, actual));
  }

  /** Whether the open dialog's message is the given string. */
  protected boolean dialogSays(int text) {
    android.app.Dialog d = host.topDialog();
    android.widget.TextView message = d == null ? null : d.findViewById(android.R.id.message);
    return message != null && message.getText().toString().equals(app().getString(text));
  }

  /** The process ends with the test: the next test's app starts without this one's singletons. */
  @After
  public void endProcess() throws Exception {
    host.close(); // its activities go, so that their late callbacks reach no one in the next test
    reset(ExhibitionProject.class, "instance");
    ExhibApp.exhibitionProject = null;
    reset(SCRejilla.class, "instance");
    reset(SingletonRequestQueue.class, "mInstance");
  }

  /** The process ends and a new one starts: the app reads its saved settings and grid again. */
  protected void newProcess() throws Exception {
    endProcess();
    app().onCreate();
  }

  private static void reset(Class<?> cls, String field) throws Exception {
    java.lang.reflect.Field f = cls.getDeclaredField(field);
    f.setAccessible(true);
    f.set(null, null);
  }
}
