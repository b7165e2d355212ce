/*
 * Drives the app end to end as the kiosk admin, through Host's taps and typing on the top window,
 * and checks both what the screens show and what survives a restart. Each test seeds settings with
 * configure or the static grid ExhibApp.scRejilla, starts with launch, and lets settle or
 * settleUntil run the looper so Host can open and finish activities. newProcess then clears the
 * singletons and reruns the app's onCreate, so the final assertions read only what was saved.
 */
package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import com.jallelia.secondcanvasexhibition.activities.ArtworkSelectionForRejillaActivity;
import com.jallelia.secondcanvasexhibition.activities.ArtworkSelectionForViewerActivity;
import com.jallelia.secondcanvasexhibition.activities.ConfigureArtworkActivity;
import com.jallelia.secondcanvasexhibition.activities.ConfigureExhibitionActivity;
import com.jallelia.secondcanvasexhibition.cropcover.RecortePortadaView;
import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;

public class AdminTest extends AppTest {
  /** Starts in admin mode and closes the admin dialog that opens with it: the admin's grid. */
  private RecyclerView adminGrid() throws Exception {
    configure("demo", 1);
    launch(false);
    host.tap(host.find("btn_cancelar"));
    // The settle lets the dialog close before find runs, since Host.find searches the top shown
    // dialog's window before the activity's.
    host.settle(300);
    return (RecyclerView) host.find("rvRejilla");
  }

  private void until(Class<?> screen) throws Exception {
    // Waits up to 15 s; the failure message is the screen's simple class name, so a timeout names
    // the screen that never came to the top.
    assertTrue(screen.getSimpleName(), host.settleUntil(() -> screen.isInstance(host.top()), 15000));
  }

  private void backToGrid() throws Exception {
    // Each ibBack tap finishes one screen, and the settle lets Host pop it and resume the one
    // below; a screen with no ibBack view makes find throw and ends the test.
    while (!(host.top() instanceof ArtworkSelectionForViewerActivity)) {
      host.tap(host.find("ibBack"));
      host.settle(300);
    }
  }

  @Test
  public void theAdminUriOpensTheDialogAndANewHashResetsTheGridAndRestartsTheApp() throws Exception {
    configure("demo", 0);
    // Artwork 1 goes into cell 0, so the -1 checked at the end shows that the new hash cleared
    // that cell.
    ExhibApp.scRejilla.setIArtworkInPosition(1, 0);
    launch(true);
    assertEquals("demo", ((TextView) host.find("edtProject")).getText().toString());
    host.type(host.find("edtProject"), "other");
    host.type(host.find("edtTimeout"), "30");
    host.tap(host.find("btn_aceptar"));
    host.settle(300);
    // Accepting a changed project kills the process and schedules an alarm whose PendingIntent
    // relaunches the viewer activity.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(ArtworkSelectionForViewerActivity.class.getName(), relaunch.getComponent().getClassName());
    newProcess();
    ExhibitionAdmin saved = new ExhibitionAdmin(app(), app());
    assertEquals("other", saved.hash);
    assertEquals(30, saved.timeOut);
    assertEquals(ExhibitionAdmin.ADMIN_MODE_ADMIN, saved.admin);
    assertEquals(-1, ExhibApp.scRejilla.getIArtworkInPosition(0));
  }

  @Test
  public void theAdminAssignsAnArtworkToACellAndTheGridKeepsIt() throws Exception {
    configureArtwork(4, 1);
    assertEquals("Harbour", ((TextView) host.find("txtNomArtwork")).getText().toString());
    host.tap(host.find("swActivate"));
    host.settle(300);
    backToGrid();
    ImageView cell = host.item(host.find("rvRejilla"), 4).findViewById(R.id.imgPortada);
    assertEquals(app().getColor(R.color.rejilla_celda_asignada), ((ColorDrawable) cell.getBackground()).getColor());
    newProcess();
    assertEquals(1, ExhibApp.scRejilla.getIArtworkInPosition(4));
    // The new process restores an admin screen straight away: it closes, for the start screen below it.
    for (Class<? extends Activity> screen : Arrays.asList(ArtworkSelectionForRejillaActivity.class, ConfigureArtworkActivity.class)) {
      // Each admin screen is built directly with the cell extra it is started with; being finished
      // right after create shows it closes itself in the new process.
      Intent restored = new Intent(app(), screen).putExtra(ConfigureArtworkActivity.EXTRA_DATA_REJILLA_POSITION, 4);
      assertTrue(Robolectric.buildActivity(screen, restored).create().get().isFinishing());
    }
  }

  @Test
  public void theAdminChangesTheGridsRowsAndColumns() throws Exception {
    adminGrid();
    host.tap(host.find("ibBack"));
    until(ConfigureExhibitionActivity.class);
    // Host.type sets a NumberPicker's value directly: one row and two columns.
    host.type(host.find("pckFilas"), "1");
    host.type(host.find("pckCols"), "2");
    host.tap(host.find("txtHecho"));
    host.settle(300);
    // Confirming the layout opens an alert dialog; its negative button is tapped before the grid
    // screen returns.
    host.button(AlertDialog.BUTTON_NEGATIVE);
    until(ArtworkSelectionForViewerActivity.class);
    host.settle(300);
    assertEquals(2, ((RecyclerView) host.find("rvRejilla")).getChildCount());
    newProcess();
    assertArrayEquals(new int[]{1, 2}, ExhibApp.scRejilla.getConfiguracion());
  }

  @Test
  public void theAdminCropsACellsCoverToTheCellsRatioAndTheGridShowsIt() throws Exception {
    // Cell 2 is given artwork 0 before the admin opens that cell and picks index 0 of its list.
    ExhibApp.scRejilla.setIArtworkInPosition(0, 2);
    configureArtwork(2, 0);
    host.tap(host.find("btnConfigPortada"));
    host.settle(300);
    assertTrue(host.settleUntil(() -> host.find("btnGuardar").isEnabled(), 15000));
    int[] size = ExhibApp.scRejilla.getDimensionesCeldaRejilla(app());
    Bitmap crop = ((RecortePortadaView) host.find("cropView")).getRecorte();
    // The crop's aspect must match the cell's within 0.02: for a 300 by 200 cell, a ratio of 1.5,
    // any crop from 1.48 to 1.52 passes.
    assertEquals((double) size[0] / size[1], (double) crop.getWidth() / crop.getHeight(), 0.02);
    host.tap(host.find("btnGuardar"));
    until(ConfigureArtworkActivity.class);
    backToGrid();
    Bitmap cover = ((BitmapDrawable) ((ImageView) host.item(host.find("rvRejilla"), 2).findViewById(R.id.imgPortada)).getDrawable()).getBitmap();
    assertArrayEquals(size, new int[]{cover.getWidth(), cover.getHeight()});
  }

  @Test
  public void inPreviewTheAdminSeesTheKioskAsAVisitorAndComesBack() throws Exception {
    ExhibApp.scRejilla.setIArtworkInPosition(1, 0);
    RecyclerView grid = adminGrid();
    // Preview hides the admin action bar, so the grid looks as a visitor's would.
    host.tap(host.find("txtPreview"));
    host.settle(300);
    assertEquals(View.GONE, host.find("action_bar").getVisibility());
    host.tap(host.item(grid, 0));
    until(RecordActivity.class);
    host.back();
    until(ArtworkSelectionForViewerActivity.class);
    // ibBackPreview leaves preview: the action bar returns and the button hides itself.
    host.tap(host.find("ibBackPreview"));
    host.settle(300);
    assertEquals(View.VISIBLE, host.find("action_bar").getVisibility());
    assertEquals(View.GONE, host.find("ibBackPreview").getVisibility());
  }
}
