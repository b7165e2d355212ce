/*
 * Checks the welcome screen that begins the visitor's path. It covers the project's languages
 * listed in rvExhibs, its texts, the errors for a missing or unknown project hash, and what the
 * start button does with a full grid and with a one-cell grid.
 */
package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;

public class WelcomeTest extends AppTest {
  private RecyclerView languages() throws Exception {
    RecyclerView languages = (RecyclerView) host.find("rvExhibs");
    // Waits for the adapter and both language rows, since the list fills later than the launch.
    assertTrue(host.settleUntil(() -> languages.getAdapter() != null && languages.getChildCount() == 2, 15000));
    return languages;
  }

  private String text(String id) {
    return ((TextView) host.find(id)).getText().toString();
  }

  @Test
  public void welcomeScreenShowsTheProjectsLanguagesAndTexts() throws Exception {
    configure("demo", 0);
    launch(false);
    languages();
    assertEquals("Welcome to the Night Gallery", text("txtWelcome"));
  }

  @Test
  public void withNoProjectHashTheErrorShows() throws Exception {
    // No configure() call, so no project hash is stored.
    launch(false);
    assertEquals(app().getString(R.string.exhibition_error_hash_null), text("txtError"));
  }

  @Test
  public void aHashTheServerDoesNotKnowShowsTheServicesError() throws Exception {
    configure("nosuch", 0);
    launch(false);
    // The message comes from the service's answer, so the test waits for it.
    assertTrue(host.settleUntil(() -> text("txtError").equals("Unknown project: nosuch"), 15000));
  }

  @Test
  public void choosingALanguageRelabelsTheWelcomeAndDownloadsItsArtworks() throws Exception {
    configure("demo", 0);
    launch(false);
    // Row 1 is Spanish, as the texts below show.
    host.tap(host.item(languages(), 1).findViewById(R.id.btnLang));
    host.settle(300);
    assertEquals("Bienvenido a la Galería Nocturna", text("txtWelcome"));
    assertEquals("Empezar", text("btnStart"));
    // The chosen language's artworks arrive later, so the test waits for them; there are three in
    // Spanish.
    assertTrue(host.settleUntil(() -> ExhibApp.exhibitionProject.getArtworksForSelectedExhibition() != null, 15000));
    assertEquals("es", ExhibApp.exhibitionProject.getSelectedExhibition().iso);
    assertEquals(3, ExhibApp.exhibitionProject.getArtworksForSelectedExhibition().Artworks.size());
  }

  @Test
  public void startHidesTheWelcomeAndShowsTheGrid() throws Exception {
    configure("demo", 0);
    launch(false);
    languages();
    host.tap(host.find("btnStart"));
    host.settle(300);
    assertEquals(View.GONE, host.find("layWelcome").getVisibility());
    RecyclerView grid = (RecyclerView) host.find("rvRejilla");
    assertTrue(grid.isShown());
    assertEquals(6, grid.getChildCount());
  }

  @Test
  public void startWithA1x1GridOpensItsArtworkAtOnce() throws Exception {
    configure("demo", 0);
    // One cell holds artwork 1, so start skips the grid.
    SCRejilla.getInstance(app(), 1, 1).setIArtworkInPosition(1, 0);
    launch(false);
    languages();
    host.tap(host.find("btnStart"));
    assertTrue(host.settleUntil(() -> host.top() instanceof RecordActivity, 15000));
  }
}
