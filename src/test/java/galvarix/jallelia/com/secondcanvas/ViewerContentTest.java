/*
 * Drives the artwork viewer, RecordActivity, through what a visitor can open in it. It covers the
 * info card and its foldable sections, the details and story panels that move the board to
 * hotspots, the detail image, audio playback, videos and the language switch. Screen checks read
 * pixels of host.frame(), links opened outside the app are read from host.outside, and
 * Robolectric's media player gives every file a 6 s length so playback positions can be followed.
 */
package galvarix.jallelia.com.secondcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jallelia.secondcanvasexhibition.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.stream.Collectors;

import galvarix.jallelia.com.secondcanvas.activities.OfflineVideoActivity;
import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.activities.ViewerDetailActivity;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoBase;
import galvarix.jallelia.com.secondcanvas.controls.GigapixelBoardView;
import galvarix.jallelia.com.secondcanvas.controls.ImageBoardView;

public class ViewerContentTest extends AppTest {
  @Before
  public void mediaDecodes() {
    // Each media source reports 6000 ms, which the audio test finds as the timeline's maximum.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 100));
  }

  private static String text(View root, int id) {
    TextView v = root.findViewById(id);
    // Returns null when the root has no such view, so a missing field fails as a value mismatch
    // rather than an exception.
    return v == null ? null : v.getText().toString();
  }

  private String opened() {
    // Lists each intent sent out of the app as "action data", in the order sent.
    return host.outside.stream().map(i -> i.getAction() + " " + i.getDataString()).collect(Collectors.toList()).toString();
  }

  /** Scrolls the view into its window, as a visitor's swipe would, and taps it. */
  private void tap(View v) throws Exception {
    // Brings the view within the window first; the 300 ms settle lets the scroll finish before the
    // tap.
    v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
    host.settle(300);
    host.tap(v);
    host.settle(400);
  }

  /** Opens a folded section of the info card. */
  private View unfold(View card, int section) throws Exception {
    DetailInfoBase control = card.findViewById(section);
    // Only a folded section's header is tapped, so calling this on an open section leaves it open.
    if (!control.isExpanded()) {
      tap(control.findViewById(R.id.rlCabecera));
    }
    return control;
  }

  private View openInfo(Activity viewer) throws Exception {
    host.tap(viewer.findViewById(R.id.ibInfo));
    host.settle(800);
    return viewer.findViewById(R.id.flInfoFicha);
  }

  /** Picks a story of the open viewer (nightsky) from the details button's list. */
  private Activity story(Activity viewer, int n) throws Exception {
    host.tap(viewer.findViewById(R.id.ibDetails));
    host.settle(500);
    // Row n of the details list: row 0 is the moon and tower story, and row 1 starts the audio in
    // the audio test.
    host.tap(host.item(host.find("llMain"), n));
    host.settle(500);
    return viewer;
  }

  @Test
  public void infoCardShowsTheArtworkAndItsLinksOpen() throws Exception {
    Activity viewer = openArtwork(0);
    View card = openInfo(viewer);
    assertEquals("Night Sky", text(card, R.id.tvObra));
    assertEquals("A. PAINTER", text(card, R.id.tvAutor));
    assertEquals("1890. Oil on canvas. 2048 x 1536 px. ", text(card, R.id.tvCaracteristica));
    assertEquals("A moon over a tower and a house. Open the infrared layer to see the hidden colours.", text(card, R.id.tvDescripcion).trim());
    // The location text keeps a leading space.
    assertEquals(" ROOM 1", text(unfold(card, R.id.ctrlUbicacion), R.id.tvUbicacion));
    assertEquals("Sign language guide", text(unfold(card, R.id.ctrlSignoGuias), R.id.tvTitulo));
    tap(unfold(card, R.id.ctrlLinks).findViewById(R.id.tvLink));
    tap(unfold(card, R.id.ctrlSocial).findViewById(R.id.tvHashTagLink));
    // Both links leave the app as VIEW intents, in the order tapped.
    assertEquals("[android.intent.action.VIEW https://www.example.org/night-sky, android.intent.action.VIEW https://twitter.com/hashtag/NightGallery]", opened());
    View related = card.findViewById(R.id.rvRelacionados);
    assertEquals("Vase", text(host.item(related, 1), R.id.tvObra));
    // Related item 0 is Harbour, which opens in a new viewer on top.
    tap(host.item(related, 0).findViewById(R.id.rlRelacionado));
    assertTrue(host.settleUntil(() -> host.top() != viewer && "Harbour".equals(text(host.top().findViewById(R.id.flInfoFicha), R.id.tvObra)), 20000));
  }

  @Test
  public void aDetailsThumbnailTravelsToItsHotspotAndTheDetailImageOpensAndZooms() throws Exception {
    Activity viewer = openArtwork(1);
    host.tap(viewer.findViewById(R.id.ibDetails));
    // Gives the board time for the travel to the first detail.
    host.settle(2500);
    View details = viewer.findViewById(R.id.flDetailsFicha);
    View map = viewer.findViewById(R.id.ctrlMapaGigapixel);
    assertEquals("The boat", text(details, R.id.tvTitulo));
    assertColour(0x8B5A2B, host.frame().getPixel(120, 300)); // the boat, at the start of the part the panel leaves free
    // The map reaches alpha 0 when the board is still, and 1 again when the next thumbnail starts
    // a travel.
    assertTrue(host.settleUntil(() -> map.getAlpha() == 0, 5000));
    host.tap(host.item(details.findViewById(R.id.rvDetalles), 1));
    assertTrue(host.settleUntil(() -> map.getAlpha() == 1, 2000));
    assertTrue(host.settleUntil(() -> colour(0xD62828, host.frame().getPixel(120, 300)), 3000)); // now the sail
    assertEquals("2 / 3", text(details, R.id.tvPosition));
    View sail = host.item(details.findViewById(R.id.rvDetalle), 1);
    assertEquals("The sail", text(sail, R.id.tvTitulo));

    // The sail detail's overlay opens its image in ViewerDetailActivity.
    tap(sail.findViewById(R.id.vwOverlay));
    assertTrue(host.settleUntil(() -> host.top() instanceof ViewerDetailActivity, 5000));
    assertTrue(host.top().getIntent().getStringExtra(ViewerDetailActivity.ARG_PARAM_URLIMAGE).endsWith("/harbour_sail_detail.png"));
    ImageBoardView image = host.top().findViewById(R.id.ctrlImageBoardView);
    assertTrue(host.settleUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0, 15000));
    // The scale before the pinch, as fitted to the screen.
    float fitted = image.getScaleFactor();
    // Spreading the fingers from 100 to 300 px, a factor of 3, must more than double the scale.
    host.pinch(image, 100, 300);
    host.settle(500);
    assertTrue(image.getScaleFactor() > fitted * 2);
    host.tap(host.find("ibBack"));
    assertTrue(host.settleUntil(() -> host.top() == viewer, 5000));

    host.tap(host.item(details.findViewById(R.id.rvDetalles), 2)); // the video detail's thumbnail arrives
    ImageView video = host.item(details.findViewById(R.id.rvDetalle), 2).findViewById(R.id.ivVideo);
    assertTrue(host.settleUntil(() -> video.getDrawable() instanceof BitmapDrawable, 15000));
  }

  @Test
  public void theVasesDetailZoomsInOnItsStripeAndHomeLeavesTheViewerUnturned() throws Exception {
    Activity viewer = openArtwork(2);
    // The wheel, panelVelo, sits beside imgToZoom and is shown while the board moves to a hotspot.
    View wheel = ((View) host.find("imgToZoom").getParent()).findViewById(R.id.panelVelo);
    // It is hidden once the artwork's opening has settled.
    assertTrue(host.settleUntil(() -> !wheel.isShown(), 15000));
    host.tap(viewer.findViewById(R.id.ibDetails));
    assertTrue(host.settleUntil(wheel::isShown, 2000)); // the travel to the first detail
    assertTrue(host.settleUntil(() -> !wheel.isShown(), 10000));
    assertEquals("The stripe", text(viewer.findViewById(R.id.flDetailsFicha), R.id.tvTitulo));
    assertColour(0xF2E8CF, host.frame().getPixel(640, 60)); // zoomed in on it
    host.back(); // closes the panel
    host.settle(800);
    // Home from the viewer must leave RecordActivity.
    host.tap(host.find("ibHome"));
    assertTrue(host.settleUntil(() -> !(host.top() instanceof RecordActivity), 5000));
  }

  @Test
  public void aStoryTravelsToItsHotspotsAndGoesToTheirLayer() throws Exception {
    Activity viewer = story(openArtwork(0), 0);
    View details = viewer.findViewById(R.id.flDetailsFicha);
    // Position 1 of 3 shows the story's first hotspot.
    assertTrue(host.settleUntil(() -> "1 / 3".equals(text(details, R.id.tvPosition)), 3000));
    assertEquals("First, the moon", text(details, R.id.tvTitulo));
    assertTrue(host.settleUntil(() -> colour(0xF5D142, host.frame().getPixel(330, 225)), 3000)); // the moon, left of the panel
    GigapixelBoardView board = viewer.findViewById(R.id.ctrlBoardView);
    // The board's mode URL tells the layer: normal at first, infrared after the second step.
    assertTrue(board.getMode().getUrl().getUrl().contains("nightsky_normal_"));
    host.tap(host.item(details.findViewById(R.id.rvDetalles), 1));
    assertTrue(host.settleUntil(() -> board.getMode().getUrl().getUrl().contains("nightsky_infrared_"), 5000));
    assertEquals("Then the tower", text(host.item(details.findViewById(R.id.rvDetalle), 1), R.id.tvTitulo));
    View map = viewer.findViewById(R.id.ctrlMapaGigapixel);
    host.back(); // closed just after the travel: the map stays
    host.settle(3000);
    // Alpha is exactly 1 after 3 s.
    assertEquals(1, map.getAlpha(), 0);
  }

  @Test
  public void audioPlaysPausesAndSkips() throws Exception {
    MediaPlayer[] audio = new MediaPlayer[1];
    // Keeps the player Robolectric creates, so its state can be read.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> audio[0] = player);
    Activity viewer = openArtwork(0);
    SeekBar timeline = viewer.findViewById(R.id.timelinePlayer);
    assertFalse(timeline.isShown()); // no player until the visitor chooses audio or a tour
    story(viewer, 1);
    // Waits until playback runs and the timeline has passed 1 s.
    assertTrue(host.settleUntil(() -> audio[0] != null && audio[0].isPlaying() && timeline.getProgress() >= 1000, 15000));
    assertEquals(6000, timeline.getMax());
    host.tap(host.find("ibPause"));
    host.settle(300);
    int paused = audio[0].getCurrentPosition();
    // Paused before reaching 2 s.
    assertFalse(audio[0].isPlaying() || paused >= 2000);
    host.tap(host.find("ibNext"));
    // Next jumps ahead, from under 2 s to at least 3 s.
    assertTrue(host.settleUntil(() -> audio[0].isPlaying() && audio[0].getCurrentPosition() >= 3000, 4000));
    host.tap(host.find("ibPrevious"));
    // Previous brings playback back below 2.5 s.
    assertTrue(host.settleUntil(() -> audio[0].isPlaying() && audio[0].getCurrentPosition() < 2500, 4000));
    host.tap(host.find("ibPause"));
    host.settle(300);
    host.tap(host.find("ibPlay"));
    host.settle(300);
    assertTrue(audio[0].isPlaying());
    assertTrue(host.settleUntil(() -> audio[0].getCurrentPosition() >= 4000, 10000));
    host.tap(host.find("ibNext")); // in the last part: playback goes on
    assertTrue(host.settleUntil(() -> audio[0].isPlaying() && audio[0].getCurrentPosition() >= 5000, 6000));
    host.tap(host.find("ibExit"));
    host.settle(500);
    // Exit stops playback and hides the timeline, and the info button shows again.
    assertFalse(timeline.isShown() || audio[0].isPlaying());
    assertTrue(viewer.findViewById(R.id.ibInfo).isShown());
  }

  @Test
  public void videosOpenTheirLinkOrPlayOffline() throws Exception {
    Activity viewer = openArtwork(0);
    View card = openInfo(viewer);
    View videos = unfold(card, R.id.ctrlVideos).findViewById(R.id.rvVideos);
    // Both thumbnails of the videos section must finish loading.
    for (int i = 0; i < 2; i++) {
      ImageView thumb = host.item(videos, i).findViewById(R.id.ivVideo);
      assertTrue(host.settleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable, 15000));
    }
    tap(host.item(videos, 1).findViewById(R.id.ivVideo));
    // The second video is a link opened outside the app.
    assertEquals("[android.intent.action.VIEW https://vimeo.com/700000001]", opened());
    host.tap(card.findViewById(R.id.btnCloseFicha));
    host.settle(800);
    host.tap(viewer.findViewById(R.id.ibVideo));
    // The viewer's video button plays the offline file in OfflineVideoActivity.
    assertTrue(host.settleUntil(() -> host.top() instanceof OfflineVideoActivity, 5000));
    VideoView video = host.top().findViewById(R.id.videoView);
    assertTrue(shadowOf(video).getVideoURIString().endsWith("nightsky_clip.mp4"));
    assertTrue(video.isPlaying());
  }

  @Test
  public void changingTheLanguageInTheViewerReloadsTheInfoCard() throws Exception {
    Activity viewer = openArtwork(1);
    // Item 1 of the languages list is Spanish; the card reloads with the Spanish title and author.
    host.tap(viewer.findViewById(R.id.ibLangs));
    host.settle(500);
    host.tap(host.item(host.find("llMain"), 1));
    View card = viewer.findViewById(R.id.flInfoFicha);
    assertTrue(host.settleUntil(() -> "Puerto".equals(text(card, R.id.tvObra)), 15000));
    assertEquals("B. PINTOR", text(card, R.id.tvAutor));
  }
}
