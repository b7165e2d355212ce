/*
 * Drives the kiosk timers end to end. openViewer stores a visitor setup with the chosen time-out
 * and a one-cell grid, then starts the app and taps start until RecordActivity is on top. The
 * tests then watch what the idle and pause timers do, reading Robolectric's log for "onAppExits"
 * under the ExhibApp tag, and the last test drives a TimeOutController on its own.
 */
package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import com.jallelia.secondcanvasexhibition.activities.ArtworkSelectionForViewerActivity;
import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.TimeOutController;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;

public class KioskTimersTest extends AppTest {
  /** A visitor starts on a 1x1 grid, whose artwork opens in the viewer at once. */
  private void openViewer(int timeOut) throws Exception {
    configure("demo", 0);
    ExhibitionAdmin config = new ExhibitionAdmin(app(), app());
    config.timeOut = timeOut;
    config.guardaEnShared();
    SCRejilla.getInstance(app(), 1, 1).setIArtworkInPosition(1, 0);
    launch(false);
    assertTrue(host.settleUntil(() -> ExhibApp.exhibitionProject.getAllExhibitions() != null, 15000));
    host.tap(host.find("btnStart"));
    assertTrue(host.settleUntil(() -> host.top() instanceof RecordActivity, 15000));
  }

  private static boolean told() {
    return ShadowLog.getLogsForTag("ExhibApp").stream().anyMatch(l -> l.msg.equals("onAppExits"));
  }

  @Test
  public void withoutTouchesTheViewerReturnsToTheWelcomeAfterTheTimeOut() throws Exception {
    openViewer(2);
    // Eight taps 500 ms apart keep the viewer busy for about 4 s, twice the 2 s time-out, so still
    // being in RecordActivity shows that touches restart the countdown.
    for (int i = 0; i < 8; i++) {
      host.tap(host.find("activity_record"));
      host.settle(500);
    }
    assertTrue(host.top() instanceof RecordActivity);
    assertTrue(host.settleUntil(() -> host.top() instanceof ArtworkSelectionForViewerActivity, 6000));
    host.settle(300);
    assertEquals(View.VISIBLE, host.find("layWelcome").getVisibility());
  }

  @Test
  public void leavingTheAppClosesTheOpenEventsAndTellsTheApp5SecondsAfterTheLastPause() throws Exception {
    openViewer(60);
    assertTrue(host.settleUntil(() -> ExhibitionProject.scDao.isAnyEventActive(), 15000));
    // 5.5 s in the foreground, past the 5 s delay, must not report an exit.
    host.settle(5500);
    assertFalse(told());
    host.home();
    // Three seconds after home the events are still open; the next wait of up to 5 s puts the
    // report near the 5 s mark.
    host.settle(3000);
    assertTrue(ExhibitionProject.scDao.isAnyEventActive());
    assertTrue(host.settleUntil(() -> told() && !ExhibitionProject.scDao.isAnyEventActive(), 5000));
  }

  @Test
  public void aRestartedTimeOutKeepsOneTimerThatStopStops() throws Exception {
    // A one-element array lets the callback lambda count firings.
    int[] fired = {0};
    TimeOutController timeOut = new TimeOutController(1, () -> fired[0]++);
    timeOut.startTimer();
    host.settle(500);
    // Restarting halfway through the 1 s time-out and then stopping must leave no timer behind, so
    // 2 s pass with no firing.
    timeOut.startTimer();
    timeOut.stopTimer();
    host.settle(2000);
    assertEquals(0, fired[0]);
    timeOut.startTimer();
    assertTrue(host.settleUntil(() -> fired[0] == 1, 3000));
  }
}
