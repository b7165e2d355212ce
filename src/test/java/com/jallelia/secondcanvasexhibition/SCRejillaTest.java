/*
 * Checks the grid singleton's sizing and persistence under Robolectric. getInstance with new
 * dimensions must resize the instance held in ExhibApp.scRejilla and clear its assignments and
 * cover files. A saved grid must come back when the app's onCreate runs again.
 */
package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCRejillaTest {

  @Test
  public void resizingChangesTheLiveGridInPlaceAndFreesItsCells() throws Exception {
    ExhibApp app = (ExhibApp) RuntimeEnvironment.getApplication();
    SCRejilla.getInstance(app, 2, 3);
    // Artwork 4 goes in cell 5, the last cell of the 2x3 grid.
    ExhibApp.scRejilla.setIArtworkInPosition(4, 5);
    File portada = SCRejilla.getFicheroPortada(app, 5, 4);
    portada.createNewFile();

    // As ConfigureExhibitionActivity does: the result is dropped, the grid the app holds must change
    SCRejilla.getInstance(app, 3, 4);
    // As the asserts show, a 0x0 request leaves the 3x4 grid as it is.
    SCRejilla.getInstance(app, 0, 0);

    assertArrayEquals(new int[]{3, 4}, ExhibApp.scRejilla.getConfiguracion());
    assertEquals(12, ExhibApp.scRejilla.getSize());
    assertEquals(-1, ExhibApp.scRejilla.getIArtworkInPosition(5));
    assertFalse(portada.exists());
  }

  @Test
  public void savedGridIsReadByANewProcess() {
    ExhibApp app = (ExhibApp) RuntimeEnvironment.getApplication();
    SCRejilla.getInstance(app, 4, 5);
    ExhibApp.scRejilla.setIArtworkInPosition(2, 7);
    app.guardaSharedExhibConfig();

    // Shrinks the live grid so the 4x5 values can only come from what was saved.
    SCRejilla.getInstance(app, 1, 1);
    app.onCreate();

    assertArrayEquals(new int[]{4, 5}, ExhibApp.scRejilla.getConfiguracion());
    assertEquals(2, ExhibApp.scRejilla.getIArtworkInPosition(7));
    assertEquals(-1, ExhibApp.scRejilla.getIArtworkInPosition(0));
  }
}
