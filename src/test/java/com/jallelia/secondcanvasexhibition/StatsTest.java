package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.stats.SCStatEvent;
import galvarix.jallelia.com.secondcanvas.stats.SCStatEventDao;
import galvarix.jallelia.com.secondcanvas.stats.SCStatsDaoRegister;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Checks the statistics rows the app stores as a visitor moves through it, and their upload.
 * rows() and last() read the events of one type from the DAO, all() prints the whole table, and
 * uploadTo swaps the upload URL for a local HTTP server whose handler decides the answer. Most
 * checks poll with settleUntil, because rows and dialogs appear only after the app's own work has
 * run.
 */
public class StatsTest extends AppTest {
  private static List<SCStatEvent> rows(int type) {
    return ExhibitionProject.scDao.getDaoSession().getSCStatEventDao().queryBuilder()
        .where(SCStatEventDao.Properties.TipoEstadistica.eq(type)).list();
  }

  /**
   * The artwork id of the latest row of that type, or null when there is none.
   */
  private static String last(int type) {
    List<SCStatEvent> r = rows(type);
    return r.isEmpty() ? null : r.get(r.size() - 1).getIdObra();
  }

  /**
   * Each row is written as type:artwork:value1, separated by spaces; trimming makes an empty table
   * give "".
   */
  private static String all() {
    StringBuilder s = new StringBuilder();
    for (SCStatEvent e : ExhibitionProject.scDao.getDaoSession().getSCStatEventDao().loadAll()) {
      s.append(e.getTipoEstadistica()).append(':').append(e.getIdObra()).append(':').append(e.getValor1()).append(' ');
    }
    return s.toString().trim();
  }

  @Test
  public void aVisitorOpeningAnArtworkIsRecorded() throws Exception {
    configure("demo", 0);
    // Puts artwork 0 in the first cell, which the visitor opens below.
    ExhibApp.scRejilla.setIArtworkInPosition(0, 0);
    launch(false);
    RecyclerView languages = (RecyclerView) host.find("rvExhibs");
    assertTrue(host.settleUntil(() -> languages.getChildCount() == 2, 10000));
    host.tap(host.find("btnStart"));
    host.settle(300);
    host.tap(host.item(host.find("rvRejilla"), 0));
    // Opening the artwork adds a type 2 row naming it; leaving with back adds the type 3 row.
    assertTrue(host.settleUntil(() -> host.top() instanceof RecordActivity && rows(2).size() == 1, 15000));
    host.back();
    assertTrue(host.settleUntil(() -> rows(3).size() == 1, 15000));
    // Type 1 holds the chosen language, type 2 the artwork and type 3 the project.
    assertEquals("en", rows(1).get(0).getIdioma());
    assertEquals("nightsky", rows(2).get(0).getIdObra());
    assertEquals("demo", rows(3).get(0).getIdProyecto());
  }

  @Test
  public void aLayerStillShownWhenTheVisitorComesBackToTheViewerIsRecordedByItsName() throws Exception {
    Activity viewer = openArtwork(0);
    host.tap(host.find("ibModes"));
    host.settle(300);
    // Item 1 of the modes list is the layer that the last type 4 row later names as infrared.
    host.tap(host.item(host.find("llMain"), 1));
    host.settle(500);
    host.tap(host.find("ibVideo"));
    assertTrue(host.settleUntil(() -> host.top() != viewer, 5000));
    host.back();
    assertTrue(host.settleUntil(() -> host.top() == viewer, 5000));
    host.settle(500);
    host.back();
    assertTrue(host.settleUntil(() -> rows(3).size() == 1, 15000));
    List<SCStatEvent> layers = rows(4);
    // The layer still shown on return is recorded by its name in value1 of the last type 4 row.
    assertEquals("infrared", layers.get(layers.size() - 1).getValor1());
  }

  @Test
  public void aVisitorBackFromARelatedArtworkAfterTheScreenTurnsIsRecordedOnTheFirstAgain() throws Exception {
    Activity viewer = openArtwork(0);
    host.tap(viewer.findViewById(R.id.ibInfo));
    host.settle(800);
    View related = host.item(viewer.findViewById(R.id.rvRelacionados), 0).findViewById(R.id.rlRelacionado);
    related.requestRectangleOnScreen(new Rect(0, 0, related.getWidth(), related.getHeight()), true);
    host.settle(300);
    host.tap(related);
    assertTrue(host.settleUntil(() -> "harbour".equals(last(6)), 20000));
    // Recreating the activity plays a screen turn while the related artwork is open.
    host.top().recreate();
    host.settle(1000);
    Activity turned = host.top();
    host.back();
    // Back must reach a fresh RecordActivity, not the recreated one, and add a type 6 row for
    // nightsky again.
    assertTrue(host.settleUntil(() -> host.top() instanceof RecordActivity && host.top() != turned && "nightsky".equals(last(6)), 20000));
    assertEquals("nightsky", last(2));
  }

  private static void send(int event, String hash, String value) {
    Helper.sendBroadCastEvent(app(), event, hash, value, null);
  }

  @Test
  public void theReceiverOpensAndClosesTheEventsOnlyForVisitors() throws Exception {
    configure("demo", 0);
    launch(false);
    // The expected table has one 2:nightsky row for these two identical broadcasts, and no row
    // holding the value normal.
    send(10, "nightsky", "Night Sky");
    send(10, "nightsky", "Night Sky");
    send(13, "nightsky", "infrared");
    send(13, "nightsky", "normal");
    send(1, "nightsky", "7");
    send(12, "nightsky", null);
    send(15, "nightsky", null);
    send(16, "nightsky", null);
    send(5, "nightsky", "a1");
    send(6, "nightsky", null);
    send(14, "nightsky", "3");
    send(10, "harbour", "Harbour");
    send(17, "harbour", null);
    host.settle(500);
    String expected = "2:nightsky:null 4:nightsky:infrared 6:nightsky:7 7:nightsky:7 8:nightsky:null 10:nightsky:null"
        + " 9:nightsky:a1 5:nightsky:3 3:nightsky:null 2:harbour:null 3:harbour:null";
    assertEquals(expected, all());
    // In admin mode the same kind of broadcasts must leave the table unchanged.
    ExhibApp.setAdminMode(1);
    send(10, "vase", "Vase");
    send(17, "vase", null);
    host.settle(500);
    assertEquals(expected, all());
  }

  /** Leaves one event in the database and sends the statistics from the admin's exhibition settings. */
  private void upload() throws Exception {
    configure("demo", 1);
    launch(true);
    host.tap(host.find("btn_cancelar"));
    // The event stays open; the refused upload below shows it as 2:nightsky:null.
    ExhibitionProject.scDao.startEvent(SCStatEvent.STAT_EVENT_ELECCION_OBRA, "nightsky", null);
    host.settle(300);
    host.tap(host.find("ibBack"));
    host.settle(500);
    host.tap(host.find("btn_send_stats"));
    assertTrue(host.settleUntil(() -> dialogSays(R.string.dialog_stats_text), 5000));
    // As in the offline dialog, the negative button confirms the upload.
    host.button(AlertDialog.BUTTON_NEGATIVE);
  }

  @Test
  public void theStatisticsAreUploadedAndStartAnew() throws Exception {
    upload();
    assertTrue(host.settleUntil(() -> dialogSays(R.string.send_stats_result_ok), 15000));
    // A successful upload empties the table.
    assertEquals("", all());
  }

  /**
   * Like Runnable, but the steps may throw checked exceptions.
   */
  private interface Steps {
    void run() throws Exception;
  }

  /** Sends the statistics to a local server that answers with the handler, then runs the steps. */
  private void uploadTo(HttpHandler handler, Steps steps) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", handler);
    server.start();
    String url = SCStatsDaoRegister.SCEXHIBITION_STAT_URL_SERVER;
    // Points the static upload URL at the local server, whose port 0 took a free port.
    SCStatsDaoRegister.SCEXHIBITION_STAT_URL_SERVER = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
    try {
      upload();
      steps.run();
    } finally {
      // Restored in finally because the field is static and would otherwise reach later tests.
      SCStatsDaoRegister.SCEXHIBITION_STAT_URL_SERVER = url;
      server.stop(0);
    }
  }

  @Test
  public void anEventStoppedWhileTheUploadRunsIsKeptForTheNextOne() throws Exception {
    // received tells the test that the request has arrived; answer holds the reply back until the
    // test releases it, for at most 15 s.
    CountDownLatch received = new CountDownLatch(1), answer = new CountDownLatch(1);
    uploadTo(ex -> {
      // Reads the whole body first, so the upload has been sent before the test is told.
      ex.getRequestBody().readAllBytes();
      received.countDown();
      try {
        answer.await(15, TimeUnit.SECONDS);
      } catch (InterruptedException ignored) {
      }
      // Status 200 with -1 as the length sends no body.
      ex.sendResponseHeaders(200, -1);
      ex.close();
    }, () -> {
      assertTrue(host.settleUntil(() -> received.getCount() == 0, 15000));
      // Started while the server still holds its answer. After the success only this row may
      // remain, so the upload removes the rows it sent and keeps this one.
      ExhibitionProject.scDao.startEvent(SCStatEvent.STAT_EVENT_ELECCION_OBRA, "harbour", null);
      answer.countDown();
      assertTrue(host.settleUntil(() -> dialogSays(R.string.send_stats_result_ok), 15000));
      assertEquals("2:harbour:null", all());
    });
  }

  @Test
  public void aRefusedUploadKeepsTheStatistics() throws Exception {
    uploadTo(ex -> {
      ex.sendResponseHeaders(500, -1);
      ex.close();
    }, () -> {
      assertTrue(host.settleUntil(() -> host.topDialog() != null && ((TextView) host.topDialog().findViewById(android.R.id.message))
          .getText().toString().startsWith(app().getString(R.string.send_stats_result_error)), 15000));
      // The refused upload leaves the stored row in place.
      assertEquals("2:nightsky:null", all());
    });
  }
}
